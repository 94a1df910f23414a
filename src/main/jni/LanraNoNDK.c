/*
 * GraffitiView's native effects: point blur, Gaussian blur, mosaic, triangle mosaic, eraser and
 * the blend of an effect layer over the photo. Pixels are read and written as the bitmap holds
 * them (ARGB_8888: four premultiplied bytes, alpha last), through Bitmap.copyPixelsToBuffer and
 * copyPixelsFromBuffer, which work in place like the NDK's locked pixels do, even where
 * GraffitiView holds an immutable copy. Read as a 32-bit word, alpha is the top byte; the effects
 * treat the three colour bytes alike, so their order does not matter. All bitmaps of one call have
 * the same size; a mask pixel counts as painted when its alpha is not 0.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int width;
    int height;
    uint32_t *pixels;
} Image;

static int callInt(JNIEnv *env, jobject bitmap, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, name, "()I"));
}

/* Copies the pixels between the image and the bitmap, in the given direction. */
static void copyPixels(JNIEnv *env, jobject bitmap, Image *image, const char *method) {
    jobject buffer = (*env)->NewDirectByteBuffer(env, image->pixels,
            4 * (jlong) image->width * image->height);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap,
            (*env)->GetMethodID(env, cls, method, "(Ljava/nio/Buffer;)V"), buffer);
    (*env)->DeleteLocalRef(env, buffer);
}

/* Reads the bitmap's pixels; returns 0 when that fails. */
static int readImage(JNIEnv *env, jobject bitmap, Image *image) {
    image->width = callInt(env, bitmap, "getWidth");
    image->height = callInt(env, bitmap, "getHeight");
    image->pixels = malloc(4 * (size_t) (image->width * image->height + 1));
    if (image->pixels == NULL) {
        return 0;
    }
    copyPixels(env, bitmap, image, "copyPixelsToBuffer");
    if ((*env)->ExceptionCheck(env)) {
        free(image->pixels);
        return 0;
    }
    return 1;
}

/* Reads two bitmaps, or three where c is not NULL; on a failure frees what was read, returns 0. */
static int readImages(JNIEnv *env, jobject a, Image *ia, jobject b, Image *ib, jobject c, Image *ic) {
    if (!readImage(env, a, ia)) return 0;
    if (!readImage(env, b, ib)) { free(ia->pixels); return 0; }
    if (c != NULL && !readImage(env, c, ic)) { free(ia->pixels); free(ib->pixels); return 0; }
    return 1;
}

/* Writes the image's pixels into the bitmap, then frees them. */
static void writeImage(JNIEnv *env, jobject bitmap, Image *image) {
    copyPixels(env, bitmap, image, "copyPixelsFromBuffer");
    free(image->pixels);
}

static int clampIndex(int i, int size) {
    return i < 0 ? 0 : (i >= size ? size - 1 : i);
}

static int painted(const Image *mask, int i) {
    return (mask->pixels[i] >> 24) != 0;
}

/*
 * One pass of a separable blur along x (dx 1) or y (dx 0) with the given weights over
 * -radius..radius, edges clamped. src and dst hold width * height ARGB pixels.
 */
static void blurPass(const uint32_t *src, uint32_t *dst, int width, int height, int radius,
        const double *weights, int dx) {
    int length = dx ? width : height;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            double sum[4] = {0, 0, 0, 0};
            double total = 0;
            int at = dx ? x : y;
            for (int k = -radius; k <= radius; k++) {
                int p = clampIndex(at + k, length);
                unsigned int c = src[dx ? y * width + p : p * width + x];
                double w = weights[k + radius];
                sum[0] += w * (c >> 24);
                sum[1] += w * ((c >> 16) & 0xFF);
                sum[2] += w * ((c >> 8) & 0xFF);
                sum[3] += w * (c & 0xFF);
                total += w;
            }
            unsigned int ch[4];
            for (int j = 0; j < 4; j++) {
                ch[j] = (unsigned int) (sum[j] / total + 0.5);
            }
            dst[y * width + x] = ((ch[0] << 24) | (ch[1] << 16) | (ch[2] << 8) | ch[3]);
        }
    }
}

/* out gets target blurred with the weights where mask is painted, opaque, and 0 elsewhere. */
static void blurUnderMask(JNIEnv *env, jobject target, jobject mask, jobject out, int radius,
        const double *weights) {
    Image t, m, o;
    if (!readImages(env, target, &t, mask, &m, out, &o)) return;
    int count = t.width * t.height;
    uint32_t *tmp = malloc(sizeof(uint32_t) * (count > 0 ? count : 1));
    uint32_t *blurred = malloc(sizeof(uint32_t) * (count > 0 ? count : 1));
    if (tmp != NULL && blurred != NULL) {
        blurPass(t.pixels, tmp, t.width, t.height, radius, weights, 1);
        blurPass(tmp, blurred, t.width, t.height, radius, weights, 0);
        for (int i = 0; i < count; i++) {
            o.pixels[i] = painted(&m, i) ? (0xFF000000u | blurred[i]) : 0;
        }
        writeImage(env, out, &o);
    } else {
        free(o.pixels);
    }
    free(tmp);
    free(blurred);
    free(t.pixels);
    free(m.pixels);
}

JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativeLanraNo(
        JNIEnv *env, jobject self, jobject target, jobject mask, jobject out, jint blurSize) {
    int radius = blurSize < 0 ? 0 : blurSize;
    double *weights = malloc(sizeof(double) * (2 * radius + 1));
    if (weights == NULL) return;
    for (int k = 0; k <= 2 * radius; k++) {
        weights[k] = 1;
    }
    blurUnderMask(env, target, mask, out, radius, weights);
    free(weights);
}

JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativePointGaussianBlur(
        JNIEnv *env, jobject self, jobject target, jobject mask, jobject out, jint blurSize,
        jint blurLv) {
    int radius = blurSize < 0 ? 0 : blurSize;
    /* the radius spans about three standard deviations */
    double sigma = radius > 0 ? radius / 3.0 + 0.5 : 0.5;
    double *weights = malloc(sizeof(double) * (2 * radius + 1));
    if (weights == NULL) return;
    for (int k = -radius; k <= radius; k++) {
        weights[k + radius] = exp(-(k * k) / (2 * sigma * sigma));
    }
    blurUnderMask(env, target, mask, out, radius, weights);
    free(weights);
}

/*
 * Mosaic under the mask: each cell of size x size (aligned at 0,0) is averaged, as a whole, or
 * with triangles set, as the two triangles either side of its diagonal.
 */
static void mosaic(JNIEnv *env, jobject target, jobject mask, jobject out, int size, int triangles) {
    Image t, m, o;
    if (size < 1) size = 1;
    if (!readImages(env, target, &t, mask, &m, out, &o)) return;
    for (int cy = 0; cy < t.height; cy += size) {
        for (int cx = 0; cx < t.width; cx += size) {
            int cw = cx + size > t.width ? t.width - cx : size;
            int chh = cy + size > t.height ? t.height - cy : size;
            double sum[2][4] = {{0, 0, 0, 0}, {0, 0, 0, 0}};
            int n[2] = {0, 0};
            for (int pass = 0; pass < 2; pass++) {
                for (int y = cy; y < cy + chh; y++) {
                    for (int x = cx; x < cx + cw; x++) {
                        /* part 1 lies below the diagonal from the cell's top left corner */
                        int part = triangles && (y - cy) * cw > (x - cx) * chh;
                        int i = y * t.width + x;
                        unsigned int c = t.pixels[i];
                        if (pass == 0) {
                            sum[part][0] += c >> 24;
                            sum[part][1] += (c >> 16) & 0xFF;
                            sum[part][2] += (c >> 8) & 0xFF;
                            sum[part][3] += c & 0xFF;
                            n[part]++;
                        } else if (painted(&m, i)) {
                            unsigned int ch[4];
                            for (int j = 0; j < 4; j++) {
                                ch[j] = (unsigned int) (sum[part][j] / n[part] + 0.5);
                            }
                            o.pixels[i] = ((ch[0] << 24) | (ch[1] << 16) | (ch[2] << 8) | ch[3]);
                        } else {
                            o.pixels[i] = 0;
                        }
                    }
                }
            }
        }
    }
    writeImage(env, out, &o);
    free(t.pixels);
    free(m.pixels);
}

JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativePointMosaic(
        JNIEnv *env, jobject self, jobject target, jobject mask, jobject out, jint mosaicSize) {
    mosaic(env, target, mask, out, mosaicSize, 0);
}

JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativePointMosaicTriangle(
        JNIEnv *env, jobject self, jobject target, jobject mask, jobject out, jint mosaicSize) {
    mosaic(env, target, mask, out, mosaicSize, 1);
}

/* Where mask is painted, target takes original's pixel. */
JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativePointEraser(
        JNIEnv *env, jobject self, jobject target, jobject mask, jobject original) {
    Image t, m, src;
    if (!readImages(env, target, &t, mask, &m, original, &src)) return;
    for (int i = 0; i < t.width * t.height; i++) {
        if (painted(&m, i)) {
            t.pixels[i] = src.pixels[i];
        }
    }
    writeImage(env, target, &t);
    free(m.pixels);
    free(src.pixels);
}

/* Draws out over original by out's alpha (source over, premultiplied); original stays opaque. */
JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativePutBlurImg(
        JNIEnv *env, jobject self, jobject out, jobject original) {
    Image o, g;
    if (!readImages(env, out, &o, original, &g, NULL, NULL)) return;
    for (int i = 0; i < g.width * g.height; i++) {
        uint32_t c = o.pixels[i];
        uint32_t d = g.pixels[i];
        uint32_t keep = 255 - (c >> 24);
        uint32_t result = 0xFF000000u;
        for (int shift = 0; shift < 24; shift += 8) {
            uint32_t v = ((c >> shift) & 0xFF) + (((d >> shift) & 0xFF) * keep + 127) / 255;
            result |= (v > 255 ? 255 : v) << shift;
        }
        g.pixels[i] = result;
    }
    writeImage(env, original, &g);
    free(o.pixels);
}
