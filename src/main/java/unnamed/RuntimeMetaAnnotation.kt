package unnamed

// file name: RuntimeMetaAnnotation.kt
@Target(AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeMetaAnnotation
