package unnamed

// file name: RuntimeAnnotationTypeMarker.kt
@Target(AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeAnnotationTypeMarker
