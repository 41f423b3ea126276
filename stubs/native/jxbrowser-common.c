/*
 * Stand-in for the native library libjxbrowser-common.so. It is NOT the real library: it is a
 * plain replacement, written for this project, that gives SharedMemoryLibrary the natives the
 * library reaches on Linux so that its Java code runs against the Chromium stand-in process
 * (stubs/chromium). Built by stubs/native/build.sh with gcc and the JDK's JNI headers.
 *
 * Natives provided (all others of SharedMemoryLibrary are absent and would throw
 * UnsatisfiedLinkError; they are reached on Windows or macOS only):
 *   long   getCurrentProcessId()
 *   long   createConnection(String name, int bufferSize, SharedMemoryCallback cb)
 *   byte[] getIpcInitData(long id)
 *   void   sendData(long id, byte[] data)
 *   void   closeConnection(long id)
 *   void   updatePixels(String path, int capacity, int x, int y, int width, int height,
 *                       int bytesPerPixel, int frameWidth, int frameHeight, int[] pixels)
 *
 * TRANSPORT ("shared memory" connection)
 *   There is no shared memory: each connection is a Unix domain stream socket.
 *   - createConnection makes a private directory (mode 0700) "$TMPDIR/jxb-XXXXXX" (/tmp when
 *     TMPDIR is unset or too long) and listens on the socket "<dir>/<name>" in it. It returns a
 *     connection id (> 0), or 0 on failure. bufferSize is accepted and not used: packets have no
 *     size limit.
 *   - Init data (getIpcInitData; Server writes it raw to the TCP socket):
 *         int32 big-endian  N
 *         N bytes           the socket path, UTF-8
 *     The peer reads it with DataInputStream.readInt() and readFully(new byte[N]), then attaches:
 *         SocketChannel.open(UnixDomainSocketAddress.of(path))
 *     Only one peer is accepted; the socket file and its directory are removed once it attached.
 *   - Packets, both ways: one whole message per packet,
 *         int32 big-endian  L   (length of the payload, 0 <= L <= 2^31 - 1)
 *         L bytes           payload
 *     (Java: DataOutputStream.writeInt + write, or a ByteBuffer in big-endian order.)
 *   - Incoming packets: a reader thread, attached to the JVM as a daemon thread named
 *     "Shared Memory Reader <name>", calls cb.onPacket(byte[]) once per packet, in order. An
 *     exception thrown by onPacket is printed and cleared; the next packet still comes. The thread
 *     ends when the peer closes the socket or the connection is closed.
 *   - sendData writes one packet. Called before the peer attached, it waits for the peer. On a
 *     closed connection or a failed write it throws IllegalStateException.
 *   - closeConnection shuts the socket down (which ends the reader thread and unblocks a waiting
 *     sendData), removes the socket file if no peer attached yet, and forgets the id. It does not
 *     wait for the reader thread, so it may be called from inside onPacket.
 *
 * FRAMES (updatePixels)
 *   The stand-in process writes each frame into a file whose path it sends as OnPaint's
 *   memoryFilePath; capacity is the file size in bytes. Layout, no header:
 *       frameHeight rows, top to bottom, each of frameWidth pixels, left to right;
 *       pixel (px, py) at byte offset (py * frameWidth + px) * 4;
 *       each pixel a 32-bit little-endian int 0xAARRGGBB (premultiplied ARGB, as Java ints),
 *       i.e. the bytes B, G, R, A.
 *     (Java: ByteBuffer.order(ByteOrder.LITTLE_ENDIAN).putInt(argb), or an IntBuffer view of it.)
 *   updatePixels copies the rectangle (x, y, width, height) of that frame into pixels, which holds
 *   the whole frame with the same layout (index py * frameWidth + px); other pixels are left as
 *   they are. The argument order is the one the callers (javafx/swing MemoryImage) use, whatever
 *   the parameter names in SharedMemoryLibrary say. bytesPerPixel must be 4. Pixels past the end
 *   of a shorter file are left as they are. A file that cannot be opened throws
 *   IllegalStateException.
 */

#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <sys/un.h>
#include <unistd.h>

#define CLASS_PREFIX(name) Java_com_teamdev_jxbrowser_chromium_internal_SharedMemoryLibrary_##name

typedef struct connection {
    struct connection *next;
    jlong id;
    int refs;                 /* the owner (until closeConnection) + the reader thread + callers */
    int closed;
    int listen_fd;
    int peer_fd;
    char name[128];
    char dir[108];
    char path[108];
    JavaVM *vm;
    jobject callback;         /* global reference */
    jmethodID on_packet;
    pthread_mutex_t lock;     /* guards closed, listen_fd, peer_fd */
    pthread_cond_t attached;  /* signalled when peer_fd is set or the connection closes */
    pthread_mutex_t write_lock;
} connection;

static pthread_mutex_t registry_lock = PTHREAD_MUTEX_INITIALIZER;
static connection *registry;
static jlong next_id = 1;

static void throw_new(JNIEnv *env, const char *class_name, const char *message) {
    jclass cls = (*env)->FindClass(env, class_name);
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

static void throw_state(JNIEnv *env, const char *what, const char *detail) {
    char message[512];
    snprintf(message, sizeof message, "%s: %s", what, detail);
    throw_new(env, "java/lang/IllegalStateException", message);
}

/* Finds a registered connection and takes a reference on it; NULL if the id is unknown. */
static connection *acquire(jlong id) {
    connection *c;
    pthread_mutex_lock(&registry_lock);
    for (c = registry; c != NULL && c->id != id; c = c->next) {
    }
    if (c != NULL) {
        c->refs++;
    }
    pthread_mutex_unlock(&registry_lock);
    return c;
}

/* Drops a reference; the last one frees the connection. env belongs to the calling thread. */
static void release(JNIEnv *env, connection *c) {
    int last;
    pthread_mutex_lock(&registry_lock);
    last = --c->refs == 0;
    pthread_mutex_unlock(&registry_lock);
    if (!last) {
        return;
    }
    if (c->listen_fd >= 0) {
        close(c->listen_fd);
        unlink(c->path);
    }
    if (c->peer_fd >= 0) {
        close(c->peer_fd);
    }
    rmdir(c->dir);
    if (c->callback != NULL) {
        (*env)->DeleteGlobalRef(env, c->callback);
    }
    pthread_mutex_destroy(&c->lock);
    pthread_cond_destroy(&c->attached);
    pthread_mutex_destroy(&c->write_lock);
    free(c);
}

static int read_fully(int fd, void *buffer, size_t size) {
    char *p = buffer;
    while (size > 0) {
        ssize_t n = read(fd, p, size);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            return -1;
        }
        p += n;
        size -= (size_t) n;
    }
    return 0;
}

static int write_fully(int fd, const void *buffer, size_t size) {
    const char *p = buffer;
    while (size > 0) {
        ssize_t n = send(fd, p, size, MSG_NOSIGNAL);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n < 0) {
            return -1;
        }
        p += n;
        size -= (size_t) n;
    }
    return 0;
}

/* Waits for the peer, then hands every packet to callback.onPacket until end of stream. */
static void *reader_main(void *arg) {
    connection *c = arg;
    JNIEnv *env;
    JavaVMAttachArgs args;
    char thread_name[160];
    int fd;

    snprintf(thread_name, sizeof thread_name, "Shared Memory Reader %s", c->name);
    args.version = JNI_VERSION_1_6;
    args.name = thread_name;
    args.group = NULL;
    if ((*c->vm)->AttachCurrentThreadAsDaemon(c->vm, (void **) &env, &args) != JNI_OK) {
        /* Nothing can be delivered; the reference is left, so the connection is never freed. */
        return NULL;
    }

    fd = accept(c->listen_fd, NULL, NULL);
    while (fd < 0 && errno == EINTR) {
        fd = accept(c->listen_fd, NULL, NULL);
    }

    pthread_mutex_lock(&c->lock);
    if (fd >= 0 && c->closed) {
        close(fd);
        fd = -1;
    }
    if (fd >= 0) {
        /* The socket file has served its purpose once the one peer is in. */
        close(c->listen_fd);
        c->listen_fd = -1;
        unlink(c->path);
        rmdir(c->dir);
        c->peer_fd = fd;
    }
    pthread_cond_broadcast(&c->attached);
    pthread_mutex_unlock(&c->lock);

    while (fd >= 0) {
        unsigned char header[4];
        uint32_t length;
        jbyte *payload;
        jbyteArray packet;

        if (read_fully(fd, header, sizeof header) != 0) {
            break;
        }
        length = (uint32_t) header[0] << 24 | (uint32_t) header[1] << 16
                 | (uint32_t) header[2] << 8 | (uint32_t) header[3];
        if (length > INT32_MAX) {
            break;
        }
        payload = malloc(length > 0 ? length : 1);
        if (payload == NULL) {
            break;
        }
        if (read_fully(fd, payload, length) != 0) {
            free(payload);
            break;
        }
        packet = (*env)->NewByteArray(env, (jsize) length);
        if (packet == NULL) {
            free(payload);
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
            break;
        }
        (*env)->SetByteArrayRegion(env, packet, 0, (jsize) length, payload);
        free(payload);
        (*env)->CallVoidMethod(env, c->callback, c->on_packet, packet);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, packet);
    }

    release(env, c);
    (*c->vm)->DetachCurrentThread(c->vm);
    return NULL;
}

JNIEXPORT jlong JNICALL CLASS_PREFIX(getCurrentProcessId)(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
    return (jlong) getpid();
}

JNIEXPORT jlong JNICALL CLASS_PREFIX(createConnection)(JNIEnv *env, jobject self, jstring name,
                                                       jint bufferSize, jobject callback) {
    connection *c;
    const char *chars;
    const char *tmp;
    struct sockaddr_un address;
    pthread_attr_t attr;
    pthread_t thread;
    jclass callback_class;
    (void) self;
    (void) bufferSize;

    c = calloc(1, sizeof *c);
    if (c == NULL) {
        return 0;
    }
    c->listen_fd = -1;
    c->peer_fd = -1;
    pthread_mutex_init(&c->lock, NULL);
    pthread_cond_init(&c->attached, NULL);
    pthread_mutex_init(&c->write_lock, NULL);
    c->refs = 1;

    chars = (*env)->GetStringUTFChars(env, name, NULL);
    if (chars == NULL) {
        release(env, c);
        return 0;
    }
    snprintf(c->name, sizeof c->name, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);

    /* Leaves room in sun_path for "/jxb-XXXXXX/" and the name. */
    tmp = getenv("TMPDIR");
    if (tmp == NULL || *tmp == '\0'
        || strlen(tmp) + 13 + strlen(c->name) >= sizeof address.sun_path) {
        tmp = "/tmp";
    }
    snprintf(c->dir, sizeof c->dir, "%s/jxb-XXXXXX", tmp);
    if (mkdtemp(c->dir) == NULL) {
        c->dir[0] = '\0';
        release(env, c);
        return 0;
    }
    if (snprintf(c->path, sizeof c->path, "%s/%s", c->dir, c->name) >= (int) sizeof c->path) {
        release(env, c);
        return 0;
    }

    c->listen_fd = socket(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0);
    if (c->listen_fd < 0) {
        release(env, c);
        return 0;
    }
    memset(&address, 0, sizeof address);
    address.sun_family = AF_UNIX;
    strcpy(address.sun_path, c->path);
    if (bind(c->listen_fd, (struct sockaddr *) &address, sizeof address) != 0
        || listen(c->listen_fd, 1) != 0) {
        release(env, c);
        return 0;
    }

    callback_class = (*env)->GetObjectClass(env, callback);
    c->on_packet = (*env)->GetMethodID(env, callback_class, "onPacket", "([B)V");
    (*env)->DeleteLocalRef(env, callback_class);
    if (c->on_packet == NULL) {
        release(env, c);
        return 0;
    }
    c->callback = (*env)->NewGlobalRef(env, callback);
    (*env)->GetJavaVM(env, &c->vm);

    /* The reader thread holds the second reference. */
    c->refs = 2;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    if (pthread_create(&thread, &attr, reader_main, c) != 0) {
        pthread_attr_destroy(&attr);
        c->refs = 1;
        release(env, c);
        return 0;
    }
    pthread_mutex_lock(&registry_lock);
    c->id = next_id++;
    c->next = registry;
    registry = c;
    pthread_mutex_unlock(&registry_lock);
    pthread_attr_destroy(&attr);
    return c->id;
}

JNIEXPORT jbyteArray JNICALL CLASS_PREFIX(getIpcInitData)(JNIEnv *env, jobject self, jlong id) {
    connection *c = acquire(id);
    jbyteArray result;
    size_t length;
    unsigned char data[4 + sizeof c->path];
    (void) self;

    if (c == NULL) {
        throw_state(env, "Unknown IPC connection", "closed or never created");
        return NULL;
    }
    length = strlen(c->path);
    data[0] = (unsigned char) (length >> 24);
    data[1] = (unsigned char) (length >> 16);
    data[2] = (unsigned char) (length >> 8);
    data[3] = (unsigned char) length;
    memcpy(data + 4, c->path, length);
    result = (*env)->NewByteArray(env, (jsize) (4 + length));
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) (4 + length), (jbyte *) data);
    }
    release(env, c);
    return result;
}

JNIEXPORT void JNICALL CLASS_PREFIX(sendData)(JNIEnv *env, jobject self, jlong id,
                                              jbyteArray data) {
    connection *c = acquire(id);
    jsize length;
    unsigned char *packet;
    int fd;
    int failed;
    (void) self;

    if (c == NULL) {
        throw_state(env, "Failed to send data", "IPC connection is closed");
        return;
    }

    pthread_mutex_lock(&c->lock);
    while (c->peer_fd < 0 && !c->closed) {
        pthread_cond_wait(&c->attached, &c->lock);
    }
    fd = c->closed ? -1 : c->peer_fd;
    pthread_mutex_unlock(&c->lock);
    if (fd < 0) {
        release(env, c);
        throw_state(env, "Failed to send data", "IPC connection is closed");
        return;
    }

    length = (*env)->GetArrayLength(env, data);
    packet = malloc(4 + (size_t) length);
    if (packet == NULL) {
        release(env, c);
        throw_new(env, "java/lang/OutOfMemoryError", "IPC packet");
        return;
    }
    packet[0] = (unsigned char) ((uint32_t) length >> 24);
    packet[1] = (unsigned char) ((uint32_t) length >> 16);
    packet[2] = (unsigned char) ((uint32_t) length >> 8);
    packet[3] = (unsigned char) length;
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) (packet + 4));

    /* The peer fd stays open while this reference is held; closing only shuts it down. */
    pthread_mutex_lock(&c->write_lock);
    failed = write_fully(fd, packet, 4 + (size_t) length) != 0;
    pthread_mutex_unlock(&c->write_lock);
    free(packet);
    if (failed) {
        char detail[256];
        snprintf(detail, sizeof detail, "%s", strerror(errno));
        release(env, c);
        throw_state(env, "Failed to send data", detail);
        return;
    }
    release(env, c);
}

JNIEXPORT void JNICALL CLASS_PREFIX(closeConnection)(JNIEnv *env, jobject self, jlong id) {
    connection *c;
    connection **link;
    (void) self;

    pthread_mutex_lock(&registry_lock);
    for (link = &registry; *link != NULL && (*link)->id != id; link = &(*link)->next) {
    }
    c = *link;
    if (c != NULL) {
        *link = c->next;
    }
    pthread_mutex_unlock(&registry_lock);
    if (c == NULL) {
        return;
    }

    pthread_mutex_lock(&c->lock);
    c->closed = 1;
    if (c->listen_fd >= 0) {
        /* Wakes the reader blocked in accept(). */
        shutdown(c->listen_fd, SHUT_RDWR);
        unlink(c->path);
    }
    if (c->peer_fd >= 0) {
        shutdown(c->peer_fd, SHUT_RDWR);
    }
    pthread_cond_broadcast(&c->attached);
    pthread_mutex_unlock(&c->lock);

    /* The owner's reference; the reader thread and running calls drop theirs when done. */
    release(env, c);
}

JNIEXPORT void JNICALL CLASS_PREFIX(updatePixels__Ljava_lang_String_2IIIIIIII_3I)(
        JNIEnv *env, jobject self, jstring path, jint capacity, jint x, jint y, jint width,
        jint height, jint bytesPerPixel, jint frameWidth, jint frameHeight, jintArray pixels) {
    const char *chars;
    int fd;
    unsigned char *row;
    jint *values;
    jint py;
    (void) self;
    (void) capacity;
    (void) frameHeight;

    if (bytesPerPixel != 4) {
        throw_new(env, "java/lang/IllegalArgumentException", "Only 4 bytes per pixel are supported");
        return;
    }
    if (width <= 0 || height <= 0) {
        return;
    }

    chars = (*env)->GetStringUTFChars(env, path, NULL);
    if (chars == NULL) {
        return;
    }
    fd = open(chars, O_RDONLY | O_CLOEXEC);
    if (fd < 0) {
        char detail[512];
        snprintf(detail, sizeof detail, "%s: %s", chars, strerror(errno));
        (*env)->ReleaseStringUTFChars(env, path, chars);
        throw_state(env, "Failed to open frame file", detail);
        return;
    }
    (*env)->ReleaseStringUTFChars(env, path, chars);

    row = malloc((size_t) width * 4);
    values = malloc((size_t) width * sizeof(jint));
    if (row == NULL || values == NULL) {
        free(row);
        free(values);
        close(fd);
        throw_new(env, "java/lang/OutOfMemoryError", "frame row");
        return;
    }

    for (py = y; py < y + height; py++) {
        off_t offset = ((off_t) py * frameWidth + x) * 4;
        size_t done = 0;
        jint count;
        jint i;
        while (done < (size_t) width * 4) {
            ssize_t n = pread(fd, row + done, (size_t) width * 4 - done, offset + (off_t) done);
            if (n < 0 && errno == EINTR) {
                continue;
            }
            if (n <= 0) {
                break;
            }
            done += (size_t) n;
        }
        count = (jint) (done / 4);
        for (i = 0; i < count; i++) {
            const unsigned char *p = row + (size_t) i * 4;
            values[i] = (jint) ((uint32_t) p[0] | (uint32_t) p[1] << 8
                                | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24);
        }
        if (count > 0) {
            /* Throws ArrayIndexOutOfBoundsException if pixels is smaller than the frame. */
            (*env)->SetIntArrayRegion(env, pixels, py * frameWidth + x, count, values);
            if ((*env)->ExceptionCheck(env)) {
                break;
            }
        }
        if (count < width) {
            break;
        }
    }

    free(row);
    free(values);
    close(fd);
}
