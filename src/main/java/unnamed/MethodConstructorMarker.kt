package unnamed

// file name: MethodConstructorMarker.kt
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.BINARY)
@RuntimeMetaAnnotation
@MustBeDocumented
annotation class MethodConstructorMarker
