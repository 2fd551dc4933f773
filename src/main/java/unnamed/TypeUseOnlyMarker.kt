package unnamed

// file name: TypeUseOnlyMarker.kt
@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
@RuntimeMetaAnnotation
@MustBeDocumented
annotation class TypeUseOnlyMarker
