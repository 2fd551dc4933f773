/*
 * Documented marker for fields, kept in class files but not visible through reflection.
 */
package unnamed

@MustBeDocumented
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
@RuntimeMetaAnnotation
annotation class FieldMarker
