/*
 * Exposes two JDK constructors as static methods on one object, one returning a StringJoiner and
 * the other an incomplete CompletableFuture.
 */
package kotlin.streams.jdk8

import java.util.StringJoiner
import java.util.concurrent.CompletableFuture

// Outlined constructor calls for StringJoiner and CompletableFuture.
object `StreamsKt$$ExternalSyntheticApiModelOutline6` {
    @JvmStatic
    fun m(
        delimiter: CharSequence?,
        prefix: CharSequence?,
        suffix: CharSequence?
    ): StringJoiner {
        // StringJoiner throws NullPointerException if any of the three arguments is null.
        return java.util.StringJoiner(delimiter, prefix, suffix)
    }

    @JvmStatic
    fun m(): CompletableFuture<Any> {
        // The future starts incomplete and stays so until a caller completes it.
        return java.util.concurrent.CompletableFuture()
    }
}
