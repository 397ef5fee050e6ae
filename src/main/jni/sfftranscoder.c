/*
 * The app's JNI library behind MainActivity's native video calls. Each call runs the ffmpeg
 * command on its arguments, overwriting the output, and returns ffmpeg's exit code (-1 when it
 * could not be run).
 */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <sys/wait.h>

extern char **environ;

static int ffmpeg(const char **args)
{
	const char *argv[32] = { "ffmpeg", "-nostdin", "-y", "-loglevel", "error" };
	int n = 5, status;
	pid_t pid;

	while (*args) argv[n++] = *args++;
	argv[n] = NULL;
	if (posix_spawnp(&pid, "ffmpeg", NULL, NULL, (char **) argv, environ) != 0) return -1;
	if (waitpid(pid, &status, 0) < 0) return -1;
	return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* Declares s[] as the C strings of the given Java strings; RETURN releases them. */
#define STRINGS(...) \
	jstring js[] = { __VA_ARGS__ }; \
	const int n = sizeof js / sizeof *js; \
	const char *s[sizeof js / sizeof *js]; \
	for (int i = 0; i < n; i++) s[i] = (*env)->GetStringUTFChars(env, js[i], NULL)
#define NATIVE(name, ...) \
	JNIEXPORT jint JNICALL Java_com_ss_videoreverse_MainActivity_##name(JNIEnv *env, jclass cls, __VA_ARGS__)
#define RETURN(r) do { \
	int ret = (r); \
	for (int i = 0; i < n; i++) (*env)->ReleaseStringUTFChars(env, js[i], s[i]); \
	return ret; \
} while (0)

NATIVE(VideoCrop, jstring src, jstring dst, jstring x, jstring y, jstring w, jstring h)
{
	char vf[256];
	STRINGS(src, dst, x, y, w, h);
	snprintf(vf, sizeof vf, "crop=%s:%s:%s:%s", s[4], s[5], s[2], s[3]);
	const char *args[] = { "-i", s[0], "-vf", vf, s[1], NULL };
	RETURN(ffmpeg(args));
}

NATIVE(VideoResize, jstring src, jstring dst, jstring w, jstring h)
{
	char vf[256];
	STRINGS(src, dst, w, h);
	snprintf(vf, sizeof vf, "scale=%s:%s", s[2], s[3]);
	const char *args[] = { "-i", s[0], "-vf", vf, s[1], NULL };
	RETURN(ffmpeg(args));
}

NATIVE(VideoTrim, jstring src, jstring dst, jstring start, jstring end)
{
	STRINGS(src, dst, start, end);
	const char *args[] = { "-i", s[0], "-ss", s[2], "-to", s[3], s[1], NULL };
	RETURN(ffmpeg(args));
}

NATIVE(VideoThumb, jstring src, jstring dst)
{
	STRINGS(src, dst);
	const char *args[] = { "-i", s[0], "-frames:v", "1", s[1], NULL };
	RETURN(ffmpeg(args));
}

/* faster "1" picks the encoder's fastest preset. */
NATIVE(VideoReverseOpen, jstring src, jstring dst, jstring w, jstring h, jstring faster)
{
	char vf[256];
	STRINGS(src, dst, w, h, faster);
	snprintf(vf, sizeof vf, "scale=%s:%s,reverse", s[2], s[3]);
	const char *args[] = { "-i", s[0], "-an", "-vf", vf, "-preset", "ultrafast", s[1], NULL };
	if (strcmp(s[4], "1") != 0) { args[5] = s[1]; args[6] = NULL; }
	RETURN(ffmpeg(args));
}

/* Adds src's sound, played backwards, to the video in dst; on failure dst is removed. */
NATIVE(VideoReverseClose, jstring src, jstring dst)
{
	char tmp[4096];
	STRINGS(src, dst);
	const char *dot = strrchr(s[1], '.');
	if (dot == NULL || strchr(dot, '/')) dot = s[1] + strlen(s[1]);
	snprintf(tmp, sizeof tmp, "%.*s.tmp%s", (int) (dot - s[1]), s[1], dot);

	const char *args[] = { "-i", s[1], "-i", s[0], "-map", "0:v", "-map", "1:a?", "-c:v", "copy",
		"-af", "areverse", tmp, NULL };
	int r = ffmpeg(args);
	if (r == 0 && rename(tmp, s[1]) != 0) r = -1;
	if (r != 0) { unlink(tmp); unlink(s[1]); }
	RETURN(r);
}
