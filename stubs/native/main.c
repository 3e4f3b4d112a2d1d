/*
 * Stand-in for the app's native library "main", which can't be had here: Amain.key(), the 3DES
 * key text of the messaging server (util/Encryption hashes it with MD5). Made up; the same value
 * is msg.key in stubs/keys.properties, which the server stand-in reads.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_mn_gmobile_gphonev2_Amain_key(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "GphoneStandInMsgKey24byt");
}
