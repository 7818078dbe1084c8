/*
 * Stand-in for the Queen engine's native side (libqueen), a native renderer that no registry
 * reached here serves and that is not rebuilt. It holds only the two JNI functions behind
 * com.taobao.android.libqueen.Algorithm: register keeps a global reference to the listener under
 * (engine, algorithm id, name) and answers 0; unregister drops it and answers 0, or -1 when
 * nothing was kept under those. No algorithm ever runs, so the listener is never called.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

struct registration {
    jlong engine;
    jint alg_id;
    char *name;
    jobject listener;
    struct registration *next;
};

static struct registration *registrations;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The link that points at the entry for this key, or at the list's end when there is none. */
static struct registration **find(jlong engine, jint alg_id, const char *name) {
    struct registration **link = &registrations;
    while (*link && !((*link)->engine == engine && (*link)->alg_id == alg_id
                      && strcmp((*link)->name, name) == 0)) {
        link = &(*link)->next;
    }
    return link;
}

JNIEXPORT jint JNICALL Java_com_taobao_android_libqueen_Algorithm_nRegisterAlgCallBack(
        JNIEnv *env, jobject self, jlong engine, jint alg_id, jobject listener, jstring alg_name) {
    const char *name = (*env)->GetStringUTFChars(env, alg_name, NULL);
    pthread_mutex_lock(&lock);
    struct registration **link = find(engine, alg_id, name);
    if (*link) {
        (*env)->DeleteGlobalRef(env, (*link)->listener);
    } else {
        *link = calloc(1, sizeof(struct registration));
        (*link)->engine = engine;
        (*link)->alg_id = alg_id;
        (*link)->name = strdup(name);
    }
    (*link)->listener = (*env)->NewGlobalRef(env, listener);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, alg_name, name);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_taobao_android_libqueen_Algorithm_nUnRegisterAlgCallBack(
        JNIEnv *env, jobject self, jlong engine, jint alg_id, jstring alg_name) {
    const char *name = (*env)->GetStringUTFChars(env, alg_name, NULL);
    pthread_mutex_lock(&lock);
    struct registration **link = find(engine, alg_id, name);
    struct registration *found = *link;
    if (found) {
        *link = found->next;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, alg_name, name);
    if (!found) {
        return -1;
    }
    (*env)->DeleteGlobalRef(env, found->listener);
    free(found->name);
    free(found);
    return 0;
}
