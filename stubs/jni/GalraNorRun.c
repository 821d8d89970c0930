/*
 * Stand-in for the native library GalraNorRun (the sprite renderer and the sound player behind
 * Sprite and SoundManager). There is no GPU or audio device here: drawing calls take their quads
 * and draw nothing; sound calls keep a small table so that handles and playing/paused states mean
 * what the Java side expects.
 */
#include <jni.h>

#define MAX_PLAYS 256

enum { PLAY_NONE = 0, PLAY_PLAYING, PLAY_PAUSED, PLAY_DONE };

static int soundNum = 0;		/* size of the sound table (SoundManager.kSoundNumMax) */
static int loadedNum = 0;		/* sounds loaded so far: handles 0 .. loadedNum-1 */
static int playState[MAX_PLAYS];	/* by play handle; handle 0 is never given out */
static int nextPlay = 1;

/* ---- Sprite ---- */
JNIEXPORT void JNICALL Java_com_peldara_system_Sprite_SpriteInit(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_com_peldara_system_Sprite_SpriteDestroy(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_com_peldara_system_Sprite_SetScreenSize(JNIEnv *e, jobject o, jint w, jint h) {}
JNIEXPORT void JNICALL Java_com_peldara_system_Sprite_addSpriteNDK(JNIEnv *e, jobject o, jint l, jint t, jint r, jint b, jint z,
	jfloat u, jfloat v, jfloat w, jfloat h, jint col, jint flag, jint tex) {}
JNIEXPORT void JNICALL Java_com_peldara_system_Sprite_drawSpriteNDK(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_com_peldara_system_Sprite_addTriangleNDK(JNIEnv *e, jobject o, jint x1, jint y1, jint x2, jint y2,
	jint x3, jint y3, jint z, jint col, jint tex) {}

/* ---- SoundManager ---- */
JNIEXPORT void JNICALL Java_com_peldara_system_SoundManager_nativeSoundInit(JNIEnv *e, jobject o, jint num) {
	soundNum = num;
	loadedNum = 0;
	nextPlay = 1;
	for (int i = 0; i < MAX_PLAYS; i++) playState[i] = PLAY_NONE;
}
JNIEXPORT void JNICALL Java_com_peldara_system_SoundManager_nativeSoundDestroy(JNIEnv *e, jobject o) {
	soundNum = 0;
	loadedNum = 0;
}
JNIEXPORT void JNICALL Java_com_peldara_system_SoundManager_nativeSoundUpdate(JNIEnv *e, jobject o) {}

JNIEXPORT jint JNICALL Java_com_peldara_system_SoundManager_loadSoundData(JNIEnv *e, jobject o, jobject am, jstring name) {
	if (loadedNum >= soundNum) return -1;
	return loadedNum++;
}

/*
 * A one-shot sound is over at once (nothing to hear); a looping one plays until stopped. A handle
 * still playing or paused is not given out again.
 */
static jint startPlay(jint no, jboolean loop) {
	if (no < 0 || no >= loadedNum) return 0;
	for (int i = 1; i < MAX_PLAYS; i++) {
		jint h = nextPlay;
		nextPlay = nextPlay % (MAX_PLAYS - 1) + 1;
		if (playState[h] == PLAY_PLAYING || playState[h] == PLAY_PAUSED) continue;
		playState[h] = loop ? PLAY_PLAYING : PLAY_DONE;
		return h;
	}
	return 0;
}
JNIEXPORT jint JNICALL Java_com_peldara_system_SoundManager_playAudio(JNIEnv *e, jobject o, jint no, jfloat vol, jboolean loop) {
	return startPlay(no, loop);
}
JNIEXPORT jint JNICALL Java_com_peldara_system_SoundManager_playCombiAudio(JNIEnv *e, jobject o, jint intro, jint loop, jfloat vol) {
	return startPlay(loop, JNI_TRUE);
}
JNIEXPORT jboolean JNICALL Java_com_peldara_system_SoundManager_isPlayingAudio(JNIEnv *e, jobject o, jint h) {
	return h > 0 && h < MAX_PLAYS && playState[h] == PLAY_PLAYING;
}
JNIEXPORT void JNICALL Java_com_peldara_system_SoundManager_stopAudio(JNIEnv *e, jobject o, jint h) {
	if (h > 0 && h < MAX_PLAYS && playState[h] != PLAY_NONE) playState[h] = PLAY_DONE;
}
JNIEXPORT void JNICALL Java_com_peldara_system_SoundManager_clearCombiFlag(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_com_peldara_system_SoundManager_pauseAudio(JNIEnv *e, jobject o, jint h) {
	if (h > 0 && h < MAX_PLAYS && playState[h] == PLAY_PLAYING) playState[h] = PLAY_PAUSED;
}
JNIEXPORT void JNICALL Java_com_peldara_system_SoundManager_resumeAudio(JNIEnv *e, jobject o, jint h) {
	if (h > 0 && h < MAX_PLAYS && playState[h] == PLAY_PAUSED) playState[h] = PLAY_PLAYING;
}
