/*
 * Documented marker for functions and constructors, kept in class files but not visible through
 * reflection.
 */
package unnamed

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.BINARY)
@RuntimeMetaAnnotation
@MustBeDocumented
annotation class MethodConstructorMarker
