package unnamed

// file name: DeclarationMarker.kt
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class DeclarationMarker
