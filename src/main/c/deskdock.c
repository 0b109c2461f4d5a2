/* JNI library "deskdock": the natives that DeskDockService and MainActivity declare. */
#include <jni.h>
#include <stdio.h>

/* Sends the client half of the handshake: "Client <versionCode>". */
JNIEXPORT jboolean JNICALL Java_com_obvivik_deskdock_DeskDockService_h(JNIEnv *env, jobject self,
		jobject ctx, jobject transporter, jint version)
{
	char hello[32];
	snprintf(hello, sizeof(hello), "Client %d", (int) version);
	jclass cls = (*env)->GetObjectClass(env, transporter);
	jmethodID send = (*env)->GetMethodID(env, cls, "sendString", "(Ljava/lang/String;)Z");
	if (send == NULL)
		return JNI_FALSE;
	return (*env)->CallBooleanMethod(env, transporter, send, (*env)->NewStringUTF(env, hello));
}

/* No licence material is built in: the licence stays locked. */
JNIEXPORT jstring JNICALL Java_com_obvivik_deskdock_DeskDockService_k(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_obvivik_deskdock_DeskDockService_s(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_obvivik_deskdock_ui_MainActivity_k(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_obvivik_deskdock_ui_MainActivity_s(JNIEnv *env, jclass cls)
{
	return NULL;
}
