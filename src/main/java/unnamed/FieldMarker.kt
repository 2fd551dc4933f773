package unnamed

// file name: FieldMarker.kt
@MustBeDocumented
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
@RuntimeMetaAnnotation
annotation class FieldMarker
