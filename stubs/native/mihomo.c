/*
 * Stand-in for the native mihomo library (not served here), built with gcc into libmihomo.so.
 *
 * NodeProbeNative.testNode(request): the request is JSON naming "server", "port" and "timeout" (ms,
 * default 5000). It connects to the node, sends one probe line and waits for the first byte of a
 * reply, answering {"delay":<ms>} or {"error":"<reason>"}.
 *
 * MihomoNetworkRecovery.verifyNetwork(): a real check against the address that the system property
 * mihomo.verify.address names (host:port, on this machine): 0 when it answers, 1 (retry) when it
 * accepts and stays silent, 2 (unavailable) when nothing listens or no address is set, 3 (failed)
 * when it closes without an answer. resetNetwork(): this stand-in keeps no connections of its own; it
 * asks the controller that mihomo.reset.address names to drop them, with the same check and codes,
 * and answers 0 when no controller is set.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define VERIFY_REPLY_MS 500

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

/* The string or number after "key": in a flat JSON object; 0 when absent. */
static int json_value(const char *json, const char *key, char *out, size_t size) {
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    const char *p = strstr(json, pattern);
    if (!p) return 0;
    p = strchr(p + strlen(pattern), ':');
    if (!p) return 0;
    for (p++; *p == ' ' || *p == '\t'; p++) {}
    int quoted = *p == '"';
    if (quoted) p++;
    size_t n = 0;
    while (*p && n + 1 < size && (quoted ? *p != '"' : (*p != ',' && *p != '}' && *p != ' '))) out[n++] = *p++;
    out[n] = 0;
    return n > 0;
}

/* Connects within timeout_ms; the socket, or -1 with errno set. */
static int connect_to(const char *host, const char *port, int timeout_ms) {
    struct addrinfo hints = {0}, *res;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) {
        errno = EHOSTUNREACH;
        return -1;
    }
    int fd = socket(res->ai_family, SOCK_STREAM, 0);
    if (fd >= 0) {
        fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
        int rc = connect(fd, res->ai_addr, res->ai_addrlen);
        if (rc != 0 && errno == EINPROGRESS) {
            struct pollfd pfd = {fd, POLLOUT, 0};
            int err = 0;
            socklen_t len = sizeof err;
            if (poll(&pfd, 1, timeout_ms) != 1) {
                err = ETIMEDOUT;
            } else {
                getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len);
            }
            if (err) {
                close(fd);
                fd = -1;
                errno = err;
            }
        } else if (rc != 0) {
            int err = errno;
            close(fd);
            fd = -1;
            errno = err;
        }
    }
    freeaddrinfo(res);
    return fd;
}

/* Sends a probe line and waits for a reply: 1 answered, 0 silent, -1 closed or failed. */
static int exchange(int fd, const char *host, int timeout_ms) {
    char line[300], byte;
    int n = snprintf(line, sizeof line, "HEAD / HTTP/1.1\r\nHost: %s\r\n\r\n", host);
    if (send(fd, line, n, MSG_NOSIGNAL) != n) return -1;
    struct pollfd pfd = {fd, POLLIN, 0};
    int ready = poll(&pfd, 1, timeout_ms);
    if (ready == 0) return 0;
    return ready > 0 && recv(fd, &byte, 1, 0) == 1 ? 1 : -1;
}

JNIEXPORT jbyteArray JNICALL Java_com_quamelix_app_NodeProbeNative_testNode(JNIEnv *env, jclass cls, jbyteArray request) {
    jsize length = (*env)->GetArrayLength(env, request);
    char *json = calloc(length + 1, 1);
    (*env)->GetByteArrayRegion(env, request, 0, length, (jbyte *) json);
    char host[256], port[16], timeout[16], answer[300];
    int timeout_ms = json_value(json, "timeout", timeout, sizeof timeout) ? atoi(timeout) : 5000;
    if (!json_value(json, "server", host, sizeof host) || !json_value(json, "port", port, sizeof port)) {
        snprintf(answer, sizeof answer, "{\"error\":\"request names no server and port\"}");
    } else {
        long start = now_ms();
        int fd = connect_to(host, port, timeout_ms);
        if (fd < 0) {
            snprintf(answer, sizeof answer, "{\"error\":\"%s\"}", strerror(errno));
        } else {
            int remaining = timeout_ms - (int) (now_ms() - start);
            int outcome = exchange(fd, host, remaining > 0 ? remaining : 0);
            if (outcome == 1) {
                snprintf(answer, sizeof answer, "{\"delay\":%ld}", now_ms() - start);
            } else {
                snprintf(answer, sizeof answer, "{\"error\":\"%s\"}", outcome == 0 ? "timeout" : "closed without reply");
            }
            close(fd);
        }
    }
    free(json);
    jbyteArray result = (*env)->NewByteArray(env, (jsize) strlen(answer));
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) strlen(answer), (const jbyte *) answer);
    return result;
}

/* The check against the host:port that a system property names; `unset` when none is set. */
static int check_address(JNIEnv *env, const char *property, int unset) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, property));
    if (value == NULL) return unset;
    const char *address = (*env)->GetStringUTFChars(env, value, NULL);
    char host[256];
    snprintf(host, sizeof host, "%s", address);
    (*env)->ReleaseStringUTFChars(env, value, address);
    char *colon = strrchr(host, ':');
    if (!colon) return unset;
    *colon = 0;
    int fd = connect_to(host, colon + 1, VERIFY_REPLY_MS);
    if (fd < 0) return 2;
    int outcome = exchange(fd, host, VERIFY_REPLY_MS);
    close(fd);
    return outcome == 1 ? 0 : outcome == 0 ? 1 : 3;
}

JNIEXPORT jint JNICALL Java_com_quamelix_app_MihomoNetworkRecovery_resetNetwork(JNIEnv *env, jobject self) {
    return check_address(env, "mihomo.reset.address", 0);
}

JNIEXPORT jint JNICALL Java_com_quamelix_app_MihomoNetworkRecovery_verifyNetwork(JNIEnv *env, jobject self) {
    return check_address(env, "mihomo.verify.address", 2);
}
