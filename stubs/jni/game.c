/* Stand-in for the game's native library: the game itself (its engine and levels) is not in this
 * project. resetGame() here only reports that the reset was done. */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_syvetia_scoresort_SortMainActivity_resetGame(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}
