package unnamed

// file name: FileLevelMarker.kt
@Target(AnnotationTarget.FILE)
@Retention(AnnotationRetention.SOURCE)
@RuntimeMetaAnnotation
@MustBeDocumented
annotation class FileLevelMarker
