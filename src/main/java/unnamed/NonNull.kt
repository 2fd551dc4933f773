/*
 * A documented parameter annotation kept in bytecode; it performs no checks of its own.
 */
package unnamed

@MustBeDocumented
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.BINARY)
annotation class NonNull
