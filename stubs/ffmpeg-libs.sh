#!/bin/bash
# Stands in for the prebuilt FFmpeg libraries (and lame, x264) that an Android build of the app
# bundles: links Debian's FFmpeg libraries (package ffmpeg) into folder $1 under the names that
# MainActivity loads, so its System.loadLibrary calls find them.
set -e
lib=/usr/lib/$(gcc -print-multiarch)
mkdir -p "$1"
for pair in mp3lame:libmp3lame.so.0 x264_148:libx264.so.164 avutil-54:libavutil.so.57 \
	swresample-1:libswresample.so.4 avcodec-56:libavcodec.so.59 avformat-56:libavformat.so.59 \
	swscale-3:libswscale.so.6 postproc-53:libpostproc.so.56 avfilter-5:libavfilter.so.8 \
	avdevice-56:libavdevice.so.59; do
	ln -sf "$lib/${pair#*:}" "$1/lib${pair%%:*}.so"
done
