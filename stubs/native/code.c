/*
 * Stand-in for the app's native library "code", which can't be had here: Amain.code(), the 3DES
 * key text of the operator's servers (util/Encryption hashes it with MD5). Made up; the same value
 * is operator.key in stubs/keys.properties, which the server stand-in reads.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_mn_gmobile_gphonev2_Amain_code(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "GphoneStandInOperKey24by");
}
