/*
 * Stand-in for the game engine library jinJNI (com.vellafen.digimon_crusader.jinNatives' natives):
 * just the natives Java calls, answering plainly. It keeps what it is told and shows it to tests
 * through the test-side probe EngineStandIn. backTitle answers 1 (go back) unless a test sets
 * another answer; ExtractFiles records the folder and answers 1 (done). Linked against
 * rel-downloader, so JniHelper's natives are found through this library too.
 * The file lists the engine hands to jinActivity (OnGetAppendFiles, OnGetOndemandFiles) hold one
 * "url,name,md5" a line or an element, as jinActivity says.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int back_title = 1, back_key, touches, game_terms, billing_msg, billing_result;
static char *extract_path;

#define JIN(ret, name) JNIEXPORT ret JNICALL Java_com_vellafen_digimon_1crusader_jinNatives_##name
#define PROBE(ret, name) JNIEXPORT ret JNICALL Java_com_vellafen_digimon_1crusader_EngineStandIn_##name

JIN(void, init)(JNIEnv *env, jclass cls, jint width, jint height) {}
JIN(void, step)(JNIEnv *env, jclass cls, jint dt) {}
JIN(void, GameTerm)(JNIEnv *env, jclass cls) { game_terms++; }
JIN(jint, backTitle)(JNIEnv *env, jclass cls) { return back_title; }
JIN(void, backTitleSetEnable)(JNIEnv *env, jclass cls) {}
JIN(void, SetBackKeyState)(JNIEnv *env, jclass cls, jboolean flag) { back_key = flag; }
JIN(void, GameInputSetTouches)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jfloat tx, jfloat ty) { touches++; }
JIN(void, GameInputReleaseTouches)(JNIEnv *env, jclass cls, jfloat x, jfloat y) {}

JIN(jint, ExtractFiles)(JNIEnv *env, jclass cls, jstring path)
{
	const char *c = (*env)->GetStringUTFChars(env, path, NULL);
	free(extract_path);
	extract_path = strdup(c);
	(*env)->ReleaseStringUTFChars(env, path, c);
	return 1;
}

JIN(void, SetInAppBillingResultData)(JNIEnv *env, jclass cls, jint msg_id, jint result)
{
	billing_msg = msg_id;
	billing_result = result;
}

PROBE(jint, billingMsgId)(JNIEnv *env, jclass cls) { return billing_msg; }
PROBE(jint, billingResult)(JNIEnv *env, jclass cls) { return billing_result; }
PROBE(void, setBackTitle)(JNIEnv *env, jclass cls, jint answer) { back_title = answer; }
PROBE(jboolean, backKeyState)(JNIEnv *env, jclass cls) { return back_key; }
PROBE(jint, touches)(JNIEnv *env, jclass cls) { return touches; }
PROBE(jint, gameTerms)(JNIEnv *env, jclass cls) { return game_terms; }
PROBE(jstring, extractPath)(JNIEnv *env, jclass cls)
{
	return extract_path ? (*env)->NewStringUTF(env, extract_path) : NULL;
}
