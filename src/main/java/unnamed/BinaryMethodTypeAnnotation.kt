package unnamed

// file name: BinaryMethodTypeAnnotation.kt
@MustBeDocumented
@Target(AnnotationTarget.CONSTRUCTOR, AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class BinaryMethodTypeAnnotation
