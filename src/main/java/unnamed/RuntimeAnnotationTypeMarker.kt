/*
 * Marker that applies only to annotation classes and can be read through reflection at runtime.
 */
package unnamed

@Target(AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeAnnotationTypeMarker
