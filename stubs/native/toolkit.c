/*
 * Stand-in for the native toolkit's JNI library (the renderer behind Engine and the Native* classes,
 * which is not part of this tree). Every native method is here: each returns zero, or the argument
 * it would hand back; the functions that create a native object give its Java peer a fresh
 * `nativeid`. Nothing is drawn. Built by the Maven build into target/native (see pom.xml).
 */
#include <jni.h>

static jlong next_id = 1;

static void setid(JNIEnv *e, jobject o) {
	jfieldID f = (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "nativeid", "J");
	(*e)->SetLongField(e, o, f, __atomic_fetch_add(&next_id, 1, __ATOMIC_RELAXED));
}

/* Engine */
JNIEXPORT void JNICALL Java_Engine_X(JNIEnv *e, jobject o, jint a0) {}
JNIEXPORT void JNICALL Java_Engine_HA(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jintArray a4) {}
JNIEXPORT void JNICALL Java_Engine_T(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3) {}
JNIEXPORT jint JNICALL Java_Engine_i(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_Engine_ra(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3) {}
JNIEXPORT void JNICALL Java_Engine_MA(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2) { setid(e, o); }
JNIEXPORT void JNICALL Java_Engine_A(JNIEnv *e, jobject o, jint a0, jobject a1, jint a2, jint a3) {}
JNIEXPORT void JNICALL Java_Engine_n(JNIEnv *e, jobject o, jlong a0, jlong a1) {}
JNIEXPORT void JNICALL Java_Engine_CA(JNIEnv *e, jobject o, jshort a0, jintArray a1, jshort a2, jint a3, jbyte a4, jbyte a5, jint a6, jboolean a7, jbyte a8, jbyte a9, jbyte a10, jbyte a11, jboolean a12, jboolean a13, jboolean a14, jboolean a15, jboolean a16, jbyte a17, jboolean a18, jboolean a19, jint a20) {}
JNIEXPORT void JNICALL Java_Engine_L(JNIEnv *e, jobject o, jint a0, jint a1, jint a2) {}
JNIEXPORT void JNICALL Java_Engine_d(JNIEnv *e, jobject o, jint a0) {}
JNIEXPORT void JNICALL Java_Engine_ma(JNIEnv *e, jobject o, jlong a0) {}
JNIEXPORT void JNICALL Java_Engine_b(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jdouble a4) {}
JNIEXPORT void JNICALL Java_Engine_da(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jintArray a3) {}
JNIEXPORT void JNICALL Java_Engine_AA(JNIEnv *e, jobject o, jshort a0, jshort a1, jint a2, jbyte a3, jbyte a4, jint a5, jboolean a6, jbyte a7, jbyte a8, jbyte a9, jbyte a10, jboolean a11, jboolean a12, jboolean a13, jboolean a14, jboolean a15, jbyte a16, jboolean a17, jboolean a18, jint a19) {}
JNIEXPORT void JNICALL Java_Engine_EA(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3) {}
JNIEXPORT jint JNICALL Java_Engine_E(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_Engine_K(JNIEnv *e, jobject o, jintArray a0) {}
JNIEXPORT void JNICALL Java_Engine_ZA(JNIEnv *e, jobject o, jint a0, jfloat a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5) {}
JNIEXPORT void JNICALL Java_Engine_ya(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_Engine_U(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jint a4) {}
JNIEXPORT void JNICALL Java_Engine_f(JNIEnv *e, jobject o, jint a0, jint a1) {}
JNIEXPORT void JNICALL Java_Engine_Q(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5, jbyteArray a6, jint a7, jint a8) {}
JNIEXPORT void JNICALL Java_Engine_w(JNIEnv *e, jobject o, jboolean a0) {}
JNIEXPORT void JNICALL Java_Engine_pa(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_Engine_aa(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5) {}
JNIEXPORT void JNICALL Java_Engine_N(JNIEnv *e, jobject o, jint a0, jintArray a1, jfloatArray a2) {}
JNIEXPORT jint JNICALL Java_Engine_XA(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_Engine_P(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jint a4) {}
JNIEXPORT void JNICALL Java_Engine_C(JNIEnv *e, jobject o, jboolean a0) {}
JNIEXPORT void JNICALL Java_Engine_va(JNIEnv *e, jobject o, jobject a0) {}
JNIEXPORT void JNICALL Java_Engine_la(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_Engine_F(JNIEnv *e, jobject o, jint a0, jint a1) {}
JNIEXPORT jint JNICALL Java_Engine_r(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6) { return 0; }
JNIEXPORT void JNICALL Java_Engine_xa(JNIEnv *e, jobject o, jfloat a0) {}
JNIEXPORT void JNICALL Java_Engine_DA(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3) {}
JNIEXPORT void JNICALL Java_Engine_FA(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_Engine_za(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jint a4) {}
JNIEXPORT jint JNICALL Java_Engine_JA(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5) { return 0; }
JNIEXPORT void JNICALL Java_Engine_Z(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5, jobject a6, jint a7, jint a8) {}
JNIEXPORT jintArray JNICALL Java_Engine_Y(JNIEnv *e, jobject o) { return NULL; }
JNIEXPORT void JNICALL Java_Engine_wa(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5) {}
JNIEXPORT void JNICALL Java_Engine_KA(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3) {}
JNIEXPORT void JNICALL Java_Engine_GA(JNIEnv *e, jobject o, jint a0) {}
JNIEXPORT jint JNICALL Java_Engine_M(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_Engine_H(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jintArray a3) {}
JNIEXPORT jint JNICALL Java_Engine_I(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jintArray JNICALL Java_Engine_na(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3) { return NULL; }
JNIEXPORT void JNICALL Java_Engine_t(JNIEnv *e, jobject o, jobject a0) {}

/* CanvasBinding */
JNIEXPORT void JNICALL Java_CanvasBinding_bind(JNIEnv *e, jobject o, jobject a0, jobject a1, jint a2, jint a3) { setid(e, o); }
JNIEXPORT void JNICALL Java_CanvasBinding_setSize(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2) {}
JNIEXPORT void JNICALL Java_CanvasBinding_free(JNIEnv *e, jobject o, jlong a0) {}
JNIEXPORT void JNICALL Java_CanvasBinding_show(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2) {}
JNIEXPORT void JNICALL Java_CanvasBinding_showRegions(JNIEnv *e, jobject o, jlong a0, jobjectArray a1, jint a2, jint a3, jint a4) {}

/* NativeRasterizer */
JNIEXPORT void JNICALL Java_NativeRasterizer_create(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2) { setid(e, o); }
JNIEXPORT void JNICALL Java_NativeRasterizer_rasterize(JNIEnv *e, jobject o, jobject a0, jintArray a1, jintArray a2, jintArray a3, jshortArray a4, jint a5) {}
JNIEXPORT void JNICALL Java_NativeRasterizer_renderTile(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6, jint a7) {}
JNIEXPORT void JNICALL Java_NativeRasterizer_hitTest(JNIEnv *e, jobject o, jobject a0, jobject a1, jintArray a2, jint a3) {}
JNIEXPORT void JNICALL Java_NativeRasterizer_hitTestRange(JNIEnv *e, jobject o, jobject a0, jobject a1, jintArray a2, jint a3, jint a4) {}
JNIEXPORT jobject JNICALL Java_NativeRasterizer_derive(JNIEnv *e, jobject o, jobject a0, jbyte a1, jint a2, jboolean a3) { return a0; }
JNIEXPORT jboolean JNICALL Java_NativeRasterizer_pick(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2, jobject a3, jboolean a4) { return 0; }
JNIEXPORT jboolean JNICALL Java_NativeRasterizer_pickWithArg(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2, jobject a3, jboolean a4, jint a5) { return 0; }
JNIEXPORT void JNICALL Java_NativeRasterizer_readState(JNIEnv *e, jobject o, jobject a0, jintArray a1, jobject a2) {}
JNIEXPORT void JNICALL Java_NativeRasterizer_attach(JNIEnv *e, jobject o, jobject a0, jobject a1, jint a2, jint a3, jint a4, jboolean a5) {}
JNIEXPORT void JNICALL Java_NativeRasterizer_drawMask(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6, jint a7, jobjectArray a8) {}
JNIEXPORT void JNICALL Java_NativeRasterizer_drawCell(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2) {}
JNIEXPORT void JNICALL Java_NativeRasterizer_drawCellAtLevel(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2, jint a3) {}

/* NativeDrawer */
JNIEXPORT void JNICALL Java_NativeDrawer_P(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6, jint a7) {}
JNIEXPORT void JNICALL Java_NativeDrawer_YA(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6) {}
JNIEXPORT void JNICALL Java_NativeDrawer_N(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3) {}
JNIEXPORT void JNICALL Java_NativeDrawer_R(JNIEnv *e, jobject o, jlong a0, jboolean a1) {}
JNIEXPORT void JNICALL Java_NativeDrawer_W(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5) {}
JNIEXPORT void JNICALL Java_NativeDrawer_UA(JNIEnv *e, jobject o, jlong a0, jfloat a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6, jint a7, jlong a8, jint a9, jint a10) {}
JNIEXPORT void JNICALL Java_NativeDrawer_A(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3, jint a4) {}
JNIEXPORT jint JNICALL Java_NativeDrawer_wa(JNIEnv *e, jobject o, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_NativeDrawer_h(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2, jint a3, jint a4, jboolean a5) { setid(e, o); }
JNIEXPORT void JNICALL Java_NativeDrawer_ma(JNIEnv *e, jobject o, jobject a0, jintArray a1, jbyteArray a2, jbyteArray a3, jint a4, jint a5, jint a6, jint a7) { setid(e, o); }
JNIEXPORT void JNICALL Java_NativeDrawer_b(JNIEnv *e, jobject o, jlong a0, jfloat a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6, jint a7, jint a8, jint a9, jint a10) {}
JNIEXPORT jint JNICALL Java_NativeDrawer_JA(JNIEnv *e, jobject o, jlong a0) { return 0; }
JNIEXPORT jint JNICALL Java_NativeDrawer_I(JNIEnv *e, jobject o, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_NativeDrawer_V(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jlong a3, jint a4, jint a5) {}
JNIEXPORT void JNICALL Java_NativeDrawer_RA(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6, jint a7, jint a8) {}
JNIEXPORT void JNICALL Java_NativeDrawer_CA(JNIEnv *e, jobject o, jlong a0, jintArray a1) {}
JNIEXPORT void JNICALL Java_NativeDrawer_EA(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2) { setid(e, o); }
JNIEXPORT jint JNICALL Java_NativeDrawer_M(JNIEnv *e, jobject o, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_NativeDrawer_ua(JNIEnv *e, jobject o, jobject a0, jintArray a1, jint a2, jint a3, jint a4, jint a5, jboolean a6) { setid(e, o); }

/* NativeGlState */
JNIEXPORT void JNICALL Java_NativeGlState_b(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3, jintArray a4) {}
JNIEXPORT void JNICALL Java_NativeGlState_za(JNIEnv *e, jobject o, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_NativeGlState_m(JNIEnv *e, jobject o, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_NativeGlState_AA(JNIEnv *e, jobject o, jlong a0, jboolean a1) {}
JNIEXPORT void JNICALL Java_NativeGlState_NA(JNIEnv *e, jobject o, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_NativeGlState_a(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3) {}
JNIEXPORT void JNICALL Java_NativeGlState_FA(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3) {}
JNIEXPORT void JNICALL Java_NativeGlState_la(JNIEnv *e, jobject o) { setid(e, o); }
JNIEXPORT void JNICALL Java_NativeGlState_u(JNIEnv *e, jobject o, jlong a0) {}
JNIEXPORT void JNICALL Java_NativeGlState_l(JNIEnv *e, jobject o, jlong a0, jlong a1) {}
JNIEXPORT void JNICALL Java_NativeGlState_t(JNIEnv *e, jobject o, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_NativeGlState_w(JNIEnv *e, jobject o, jlong a0, jintArray a1) {}
JNIEXPORT void JNICALL Java_NativeGlState_P(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6) {}
JNIEXPORT void JNICALL Java_NativeGlState_J(JNIEnv *e, jobject o, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_NativeGlState_VA(JNIEnv *e, jobject o, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_NativeGlState_va(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3, jintArray a4) {}
JNIEXPORT void JNICALL Java_NativeGlState_XA(JNIEnv *e, jobject o, jlong a0, jint a1, jint a2, jint a3, jintArray a4) {}

/* NativeHandle */
JNIEXPORT void JNICALL Java_NativeHandle_r(JNIEnv *e, jobject o, jint a0, jint a1) { setid(e, o); }
JNIEXPORT void JNICALL Java_NativeHandle_va(JNIEnv *e, jobject o, jlong a0, jboolean a1) {}

/* NativeModel */
JNIEXPORT void JNICALL Java_NativeModel_D(JNIEnv *e, jobject o, jlong a0, jint a1, jboolean a2) {}
JNIEXPORT void JNICALL Java_NativeModel_C(JNIEnv *e, jobject o, jint a0) {}
JNIEXPORT void JNICALL Java_NativeModel_k(JNIEnv *e, jobject o, jint a0) {}
JNIEXPORT jint JNICALL Java_NativeModel_HA(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jint JNICALL Java_NativeModel_ua(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_NativeModel_l(JNIEnv *e, jobject o, jlong a0, jint a1, jintArray a2, jint a3, jint a4, jint a5, jint a6, jboolean a7) {}
JNIEXPORT void JNICALL Java_NativeModel_aa(JNIEnv *e, jobject o, jshort a0, jshort a1) {}
JNIEXPORT void JNICALL Java_NativeModel_v(JNIEnv *e, jobject o) {}
JNIEXPORT jboolean JNICALL Java_NativeModel_r(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jint JNICALL Java_NativeModel_fa(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_NativeModel_H(JNIEnv *e, jobject o, jint a0, jint a1, jint a2) {}
JNIEXPORT void JNICALL Java_NativeModel_w(JNIEnv *e, jobject o, jboolean a0) {}
JNIEXPORT void JNICALL Java_NativeModel_oa(JNIEnv *e, jobject o, jobject a0) { setid(e, o); }
JNIEXPORT void JNICALL Java_NativeModel_s(JNIEnv *e, jobject o, jint a0) {}
JNIEXPORT void JNICALL Java_NativeModel_O(JNIEnv *e, jobject o, jint a0, jint a1, jint a2) {}
JNIEXPORT jint JNICALL Java_NativeModel_RA(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jboolean JNICALL Java_NativeModel_F(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_NativeModel_I(JNIEnv *e, jobject o, jint a0, jintArray a1, jint a2, jint a3, jint a4, jboolean a5, jint a6, jintArray a7) {}
JNIEXPORT jint JNICALL Java_NativeModel_ma(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jint JNICALL Java_NativeModel_na(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jboolean JNICALL Java_NativeModel_NA(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_NativeModel_FA(JNIEnv *e, jobject o, jint a0) {}
JNIEXPORT void JNICALL Java_NativeModel_ZA(JNIEnv *e, jobject o, jobject a0, jobject a1, jint a2, jboolean a3, jboolean a4) {}
JNIEXPORT jint JNICALL Java_NativeModel_WA(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jobject JNICALL Java_NativeModel_ba(JNIEnv *e, jobject o, jobject a0) { return a0; }
JNIEXPORT jint JNICALL Java_NativeModel_da(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jint JNICALL Java_NativeModel_EA(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_NativeModel_wa(JNIEnv *e, jobject o) {}
JNIEXPORT jint JNICALL Java_NativeModel_V(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_NativeModel_a(JNIEnv *e, jobject o, jint a0) {}
JNIEXPORT jint JNICALL Java_NativeModel_G(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_NativeModel_VA(JNIEnv *e, jobject o, jint a0) {}
JNIEXPORT void JNICALL Java_NativeModel_ia(JNIEnv *e, jobject o, jshort a0, jshort a1) {}
JNIEXPORT void JNICALL Java_NativeModel_R(JNIEnv *e, jobject o, jobject a0, jobject a1, jint a2, jint a3, jintArray a4, jintArray a5, jintArray a6, jintArray a7, jshortArray a8, jint a9, jshortArray a10, jshortArray a11, jshortArray a12, jbyteArray a13, jbyteArray a14, jbyteArray a15, jbyteArray a16, jshortArray a17, jshortArray a18, jintArray a19, jbyte a20, jshortArray a21, jint a22, jbyteArray a23, jshortArray a24, jshortArray a25, jshortArray a26, jintArray a27, jintArray a28, jintArray a29, jbyteArray a30, jbyteArray a31, jintArray a32, jintArray a33, jintArray a34, jintArray a35, jint a36, jint a37, jint a38, jint a39, jint a40, jint a41, jintArray a42) { setid(e, o); }
JNIEXPORT void JNICALL Java_NativeModel_p(JNIEnv *e, jobject o, jint a0, jint a1, jobject a2, jobject a3, jint a4, jint a5, jint a6) {}
JNIEXPORT void JNICALL Java_NativeModel_LA(JNIEnv *e, jobject o, jint a0) {}
JNIEXPORT void JNICALL Java_NativeModel_P(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3) {}

/* NativeRasterizer2 */
JNIEXPORT void JNICALL Java_NativeRasterizer2_w(JNIEnv *e, jobject o, jboolean a0) {}
JNIEXPORT void JNICALL Java_NativeRasterizer2_NA(JNIEnv *e, jobject o, jchar a0, jint a1, jint a2, jint a3, jboolean a4, jobject a5, jint a6, jint a7) {}
JNIEXPORT void JNICALL Java_NativeRasterizer2_JA(JNIEnv *e, jobject o, jobject a0, jobject a1, jobjectArray a2, jintArray a3, jintArray a4, jintArray a5, jintArray a6) { setid(e, o); }
JNIEXPORT void JNICALL Java_NativeRasterizer2_fa(JNIEnv *e, jobject o, jchar a0, jint a1, jint a2, jint a3, jboolean a4) {}

/* NativeRenderer */
JNIEXPORT void JNICALL Java_NativeRenderer_X(JNIEnv *e, jobject o, jlong a0, jlong a1, jlong a2, jint a3, jint a4, jint a5, jint a6, jint a7, jint a8, jboolean a9, jboolean a10) {}
JNIEXPORT void JNICALL Java_NativeRenderer_Z(JNIEnv *e, jobject o, jlong a0, jlong a1, jlong a2, jint a3, jint a4, jint a5, jint a6, jint a7, jint a8, jboolean a9, jboolean a10) {}

/* NativeResource */
JNIEXPORT void JNICALL Java_NativeResource_w(JNIEnv *e, jobject o, jboolean a0) {}

/* NativeSampleVoice */
JNIEXPORT void JNICALL Java_NativeSampleVoice_w(JNIEnv *e, jobject o, jboolean a0) {}
JNIEXPORT void JNICALL Java_NativeSampleVoice_PA(JNIEnv *e, jobject o, jchar a0, jint a1, jint a2, jint a3, jboolean a4, jobject a5, jint a6, jint a7) {}
JNIEXPORT void JNICALL Java_NativeSampleVoice_fa(JNIEnv *e, jobject o, jchar a0, jint a1, jint a2, jint a3, jboolean a4) {}
JNIEXPORT void JNICALL Java_NativeSampleVoice_S(JNIEnv *e, jobject o, jobject a0, jobject a1, jobjectArray a2, jintArray a3, jintArray a4, jintArray a5, jintArray a6, jintArray a7) { setid(e, o); }

/* NativeShape */
JNIEXPORT void JNICALL Java_NativeShape_YA(JNIEnv *e, jobject o) {}
JNIEXPORT jobject JNICALL Java_NativeShape_fa(JNIEnv *e, jobject o, jint a0, jint a1, jobject a2) { return a2; }
JNIEXPORT void JNICALL Java_NativeShape_CA(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2, jint a3, jint a4, jboolean a5) {}
JNIEXPORT void JNICALL Java_NativeShape_w(JNIEnv *e, jobject o, jboolean a0) {}
JNIEXPORT void JNICALL Java_NativeShape_ga(JNIEnv *e, jobject o, jobject a0, jobject a1, jint a2, jint a3, jobjectArray a4, jobjectArray a5, jint a6, jint a7, jint a8) { setid(e, o); }
JNIEXPORT void JNICALL Java_NativeShape_U(JNIEnv *e, jobject o, jint a0, jint a1, jintArray a2, jintArray a3, jintArray a4, jintArray a5, jintArray a6, jintArray a7, jintArray a8, jintArray a9, jint a10, jint a11, jint a12, jboolean a13) {}
JNIEXPORT void JNICALL Java_NativeShape_ka(JNIEnv *e, jobject o, jint a0, jint a1, jint a2) {}
JNIEXPORT void JNICALL Java_NativeShape_wa(JNIEnv *e, jobject o, jobject a0, jint a1, jint a2, jint a3, jint a4, jboolean a5) {}
JNIEXPORT void JNICALL Java_NativeShape_q(JNIEnv *e, jobject o, jfloatArray a0) {}
JNIEXPORT void JNICALL Java_NativeShape_V(JNIEnv *e, jobject o, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5, jintArray a6) {}

/* NativeSurface */
JNIEXPORT void JNICALL Java_NativeSurface_w(JNIEnv *e, jobject o, jboolean a0) {}
JNIEXPORT void JNICALL Java_NativeSurface_ga(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_NativeSurface_aa(JNIEnv *e, jobject o, jobject a0, jint a1) { setid(e, o); }
JNIEXPORT void JNICALL Java_NativeSurface_r(JNIEnv *e, jobject o) {}

/* NativeSynthVoice */
JNIEXPORT void JNICALL Java_NativeSynthVoice_w(JNIEnv *e, jobject o, jboolean a0) {}
JNIEXPORT void JNICALL Java_NativeSynthVoice_ma(JNIEnv *e, jobject o, jobject a0, jobject a1, jint a2, jint a3, jintArray a4, jintArray a5) { setid(e, o); }
