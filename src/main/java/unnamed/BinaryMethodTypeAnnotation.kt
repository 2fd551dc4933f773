/*
 * Documented marker for constructors, classes and functions, kept in class files but not visible
 * through reflection.
 */
package unnamed

@MustBeDocumented
@Target(AnnotationTarget.CONSTRUCTOR, AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class BinaryMethodTypeAnnotation
