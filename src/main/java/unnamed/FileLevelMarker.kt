/*
 * Documented marker for whole files, discarded after compilation because its retention is SOURCE.
 */
package unnamed

@Target(AnnotationTarget.FILE)
@Retention(AnnotationRetention.SOURCE)
@RuntimeMetaAnnotation
@MustBeDocumented
annotation class FileLevelMarker
