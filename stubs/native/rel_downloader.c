/*
 * Stand-in for the native downloader library rel-downloader (com.peltavel.downloader.JniHelper's
 * natives): a small working replacement on libcurl. Range GETs append to part files on worker
 * threads and queue events (2 started, 3 saved, 4 done, 5 failed) that the timer natives deliver
 * through JniHelper.process; POSTs answer through JniHelper.processData from their worker.
 * The proxy is the JVM's http.proxyHost/http.proxyPort, read at each load. Callbacks go to the
 * class the natives were called on (under Robolectric the sandbox's copy), never FindClass.
 */
#include <jni.h>
#include <curl/curl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct load {
	long id;
	int stop, post;
	char *name, *url, *body, *save, proxy[300];
	long long start, end, saved;
	char *data;
	size_t len;
	FILE *file;
	struct load *next;
};

struct event {
	long id;
	int state;
	long long size, cur, total;
	char *name, *save;
	struct event *next;
};

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_once_t once = PTHREAD_ONCE_INIT;
static JavaVM *vm;
static jclass helper;
static long last_id;
static char *folder;
static struct load *loads;
static struct event *events, *events_tail;
static struct curl_slist *hosts;
static char noproxy[1000];

static void global_init(void) { curl_global_init(CURL_GLOBAL_ALL); }

/* keeps the calling class and the VM for later callbacks */
static void keep(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&mu);
	if (!vm)
		(*env)->GetJavaVM(env, &vm);
	if (!helper || !(*env)->IsSameObject(env, helper, cls))
		helper = (*env)->NewGlobalRef(env, cls);
	pthread_mutex_unlock(&mu);
}

static char *dup_str(JNIEnv *env, jstring s)
{
	if (!s)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static char *property(JNIEnv *env, const char *key)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key));
	return dup_str(env, v);
}

static struct load *new_load(JNIEnv *env, jclass cls, jstring url)
{
	keep(env, cls);
	struct load *l = calloc(1, sizeof *l);
	l->url = dup_str(env, url);
	char *host = property(env, "http.proxyHost"), *port = property(env, "http.proxyPort");
	if (host && *host)
		snprintf(l->proxy, sizeof l->proxy, "%s:%s", host, port ? port : "80");
	free(host);
	free(port);
	pthread_mutex_lock(&mu);
	l->id = ++last_id;
	l->next = loads;
	loads = l;
	pthread_mutex_unlock(&mu);
	return l;
}

static void free_load(struct load *l)
{
	pthread_mutex_lock(&mu);
	for (struct load **p = &loads; *p; p = &(*p)->next)
		if (*p == l) {
			*p = l->next;
			break;
		}
	pthread_mutex_unlock(&mu);
	free(l->name);
	free(l->url);
	free(l->body);
	free(l->save);
	free(l->data);
	free(l);
}

/* queues an event; saved byte counts of the same load in a row are summed into one */
static void push(struct load *l, int state, long long size)
{
	pthread_mutex_lock(&mu);
	if (state == 3 && events_tail && events_tail->id == l->id && events_tail->state == 3) {
		events_tail->size += size;
		events_tail->cur = l->saved;
	} else {
		struct event *e = calloc(1, sizeof *e);
		e->id = l->id;
		e->state = state;
		e->size = size;
		e->cur = l->saved;
		e->total = l->end - l->start + 1;
		e->name = strdup(l->name ? l->name : "");
		e->save = strdup(l->save ? l->save : "");
		if (events_tail)
			events_tail->next = e;
		else
			events = e;
		events_tail = e;
	}
	pthread_mutex_unlock(&mu);
}

static size_t on_write(char *p, size_t size, size_t n, void *arg)
{
	struct load *l = arg;
	n *= size;
	if (l->post) {
		l->data = realloc(l->data, l->len + n);
		memcpy(l->data + l->len, p, n);
		l->len += n;
		return n;
	}
	size_t w = fwrite(p, 1, n, l->file);
	l->saved += w;
	push(l, 3, w);
	return w;
}

static int on_progress(void *arg, curl_off_t a, curl_off_t b, curl_off_t c, curl_off_t d)
{
	return ((struct load *)arg)->stop;
}

/* runs the transfer; 1 when it completed with a success status */
static int perform(struct load *l)
{
	char range[64];
	CURL *c = curl_easy_init();
	curl_easy_setopt(c, CURLOPT_URL, l->url);
	curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
	curl_easy_setopt(c, CURLOPT_FAILONERROR, 1L);
	curl_easy_setopt(c, CURLOPT_CONNECTTIMEOUT, 10L);
	curl_easy_setopt(c, CURLOPT_PROXY, l->proxy);
	pthread_mutex_lock(&mu);
	curl_easy_setopt(c, CURLOPT_CONNECT_TO, hosts);
	curl_easy_setopt(c, CURLOPT_NOPROXY, noproxy);
	pthread_mutex_unlock(&mu);
	curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, on_write);
	curl_easy_setopt(c, CURLOPT_WRITEDATA, l);
	curl_easy_setopt(c, CURLOPT_NOPROGRESS, 0L);
	curl_easy_setopt(c, CURLOPT_XFERINFOFUNCTION, on_progress);
	curl_easy_setopt(c, CURLOPT_XFERINFODATA, l);
	if (l->post) {
		curl_easy_setopt(c, CURLOPT_POSTFIELDS, l->body ? l->body : "");
	} else {
		/* an end of 0 (a single block of unknown size) runs to the end of the file */
		if (l->end > 0)
			snprintf(range, sizeof range, "%lld-%lld", l->start, l->end);
		else
			snprintf(range, sizeof range, "%lld-", l->start);
		curl_easy_setopt(c, CURLOPT_RANGE, range);
	}
	CURLcode rc = curl_easy_perform(c);
	curl_easy_cleanup(c);
	return rc == CURLE_OK && !l->stop;
}

static void *run_range(void *arg)
{
	struct load *l = arg;
	int ok = 0;
	push(l, 2, 0);
	if ((l->file = fopen(l->save, "ab"))) {
		ok = perform(l);
		ok = !fclose(l->file) && ok;
	}
	push(l, ok ? 4 : 5, 0);
	free_load(l);
	return NULL;
}

static void *run_post(void *arg)
{
	struct load *l = arg;
	JNIEnv *env;
	int ok = perform(l);
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
	jbyteArray data = NULL;
	if (ok) {
		data = (*env)->NewByteArray(env, l->len);
		(*env)->SetByteArrayRegion(env, data, 0, l->len, (jbyte *)l->data);
	}
	jmethodID m = (*env)->GetStaticMethodID(env, helper, "processData", "(IJLjava/lang/String;[BJ)V");
	(*env)->CallStaticVoidMethod(env, helper, m, ok ? 4 : 5, (jlong)l->id,
			(*env)->NewStringUTF(env, l->url), data, (jlong)(ok ? l->len : 0));
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*vm)->DetachCurrentThread(vm);
	free_load(l);
	return NULL;
}

static void start(struct load *l, void *(*run)(void *))
{
	pthread_t t;
	pthread_once(&once, global_init);
	pthread_create(&t, NULL, run, l);
	pthread_detach(t);
}

static void stop_loads(long id)
{
	pthread_mutex_lock(&mu);
	for (struct load *l = loads; l; l = l->next)
		if (id == 0 || l->id == id)
			l->stop = 1;
	pthread_mutex_unlock(&mu);
}

static void call_static(JNIEnv *env, jclass cls, const char *name)
{
	(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, name, "()V"));
}

/* delivers the queued events through JniHelper.process on the calling thread */
static void deliver(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&mu);
	struct event *e = events;
	events = events_tail = NULL;
	pthread_mutex_unlock(&mu);
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "process", "(JLjava/lang/String;ILjava/lang/String;[BJJJ)V");
	while (e) {
		struct event *next = e->next;
		jstring name = (*env)->NewStringUTF(env, e->name), save = (*env)->NewStringUTF(env, e->save);
		(*env)->CallStaticVoidMethod(env, cls, m, (jlong)e->id, name, e->state, save, NULL,
				(jlong)e->size, (jlong)e->cur, (jlong)e->total);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
		(*env)->DeleteLocalRef(env, name);
		(*env)->DeleteLocalRef(env, save);
		free(e->name);
		free(e->save);
		free(e);
		e = next;
	}
}

JNIEXPORT void JNICALL Java_com_peltavel_downloader_JniHelper_nativeInit(JNIEnv *env, jclass cls, jstring path)
{
	keep(env, cls);
	free(folder);
	folder = dup_str(env, path);
	call_static(env, cls, "startMainTimer");
}

JNIEXPORT void JNICALL Java_com_peltavel_downloader_JniHelper_nativeTimerMainHandle(JNIEnv *env, jclass cls)
{
	deliver(env, cls);
}

JNIEXPORT void JNICALL Java_com_peltavel_downloader_JniHelper_nativeLoadEventHandle(JNIEnv *env, jclass cls)
{
	deliver(env, cls);
}

/* called as (name, url, post, save path, start offset, inclusive end offset or 0 for the end) */
JNIEXPORT jlong JNICALL Java_com_peltavel_downloader_JniHelper_nativeLoadEx(JNIEnv *env, jclass cls,
		jstring name, jstring url, jstring post, jstring save, jlong from, jlong to)
{
	struct load *l = new_load(env, cls, url);
	long id = l->id;
	l->name = dup_str(env, name);
	l->save = dup_str(env, save);
	l->start = from;
	l->end = to;
	start(l, run_range);
	return id;
}

JNIEXPORT jlong JNICALL Java_com_peltavel_downloader_JniHelper_nativeLoadData(JNIEnv *env, jclass cls, jstring url, jstring post)
{
	struct load *l = new_load(env, cls, url);
	long id = l->id;
	l->post = 1;
	l->body = dup_str(env, post);
	start(l, run_post);
	return id;
}

/* appends the file part to the file target */
JNIEXPORT void JNICALL Java_com_peltavel_downloader_JniHelper_nativeFileCat(JNIEnv *env, jclass cls, jstring target, jstring part)
{
	char *t = dup_str(env, target), *p = dup_str(env, part);
	static char buf[1 << 20];
	FILE *in = fopen(p, "rb"), *out = fopen(t, "ab");
	size_t n;
	while (in && out && (n = fread(buf, 1, sizeof buf, in)) > 0)
		fwrite(buf, 1, n, out);
	if (in)
		fclose(in);
	if (out)
		fclose(out);
	free(t);
	free(p);
}

JNIEXPORT void JNICALL Java_com_peltavel_downloader_JniHelper_nativeStop(JNIEnv *env, jclass cls, jlong id)
{
	if (id > 0)
		stop_loads(id);
}

JNIEXPORT void JNICALL Java_com_peltavel_downloader_JniHelper_nativeStopAll(JNIEnv *env, jclass cls)
{
	stop_loads(0);
}

JNIEXPORT void JNICALL Java_com_peltavel_downloader_JniHelper_nativeExit(JNIEnv *env, jclass cls)
{
	stop_loads(0);
	call_static(env, cls, "stopMainTimer");
}

/* later loads to domain connect to ip:port, past the proxy */
JNIEXPORT void JNICALL Java_com_peltavel_downloader_JniHelper_nativeAddHost(JNIEnv *env, jclass cls, jstring domain, jstring ip, jlong port)
{
	char *d = dup_str(env, domain), *i = dup_str(env, ip), line[600];
	snprintf(line, sizeof line, "%s::%s:%ld", d, i, (long)port);
	pthread_mutex_lock(&mu);
	hosts = curl_slist_append(hosts, line);
	if (strlen(noproxy) + strlen(d) + 2 < sizeof noproxy)
		strcat(strcat(noproxy, *noproxy ? "," : ""), d);
	pthread_mutex_unlock(&mu);
	free(d);
	free(i);
}
