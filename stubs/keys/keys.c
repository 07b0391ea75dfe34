/*
 * Stand-in for the app's native "keys" library (outside code that can't be had).
 * Each native method returns a setting of this machine: the Java system property
 * "kseb.<name>" when it is set, else the environment variable KSEB_<NAME>, else a
 * plain local default (the backend replacement and gateway stand-in on loopback).
 * It holds no real secret and decodes nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jstring setting(JNIEnv *env, const char *prop, const char *var, const char *fallback) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring)(*env)->CallStaticObjectMethod(env, system, get,
                                                           (*env)->NewStringUTF(env, prop));
    if (value != NULL) return value;
    const char *from_env = getenv(var);
    return (*env)->NewStringUTF(env, from_env != NULL ? from_env : fallback);
}

#define PIN "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="
#define URL "http://127.0.0.1:8085/"

#define KEY(cls, name, prop, var, fallback) \
    JNIEXPORT jstring JNICALL Java_com_mobile_kseb_##cls##_##name(JNIEnv *env, jobject self) { \
        return setting(env, prop, var, fallback); }

KEY(WebServiceFetchCmob, getUrl, "kseb.url", "KSEB_URL", URL)
KEY(WebServiceFetchCmob, getNativeKey, "kseb.checksum", "KSEB_CHECKSUM", "local-checksum")
KEY(WebServiceFetchCmob, getPins1, "kseb.pin1", "KSEB_PIN1", PIN)
KEY(WebServiceFetchCmob, getPins2, "kseb.pin2", "KSEB_PIN2", PIN)
KEY(WebServiceFetchCmob, getPins3, "kseb.pin3", "KSEB_PIN3", PIN)
KEY(Main, getApiKey, "kseb.apikey", "KSEB_APIKEY", "local-api-key")
KEY(otpActivity, getApiKey, "kseb.apikey", "KSEB_APIKEY", "local-api-key")
KEY(Main, getDbKey, "kseb.dbkey", "KSEB_DBKEY", "local-db-key")
KEY(Home, getDbKey, "kseb.dbkey", "KSEB_DBKEY", "local-db-key")
KEY(EditProfile, getDbKey, "kseb.dbkey", "KSEB_DBKEY", "local-db-key")
KEY(consRegActivity, getDbKey, "kseb.dbkey", "KSEB_DBKEY", "local-db-key")
KEY(PayBill, getDbKey, "kseb.dbkey", "KSEB_DBKEY", "local-db-key")
KEY(txn_1history, getDbKey, "kseb.dbkey", "KSEB_DBKEY", "local-db-key")
KEY(PayBill, getPayKey, "kseb.paykey", "KSEB_PAYKEY", "local-pay-key")
KEY(Quickpay2, getPayKey, "kseb.paykey", "KSEB_PAYKEY", "local-pay-key")
KEY(payment, getWssFrom, "kseb.wssfrom", "KSEB_WSSFROM", URL "gateway/pay")
KEY(payment, getWssTo, "kseb.wssto", "KSEB_WSSTO", URL "gateway/return")
