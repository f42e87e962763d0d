/*
 * Names the media and exam kinds the app tells apart, along with separate values for unsupported
 * and missing media.
 */
package mkcl.os.ema.clicker.config

/**
 * Supported formats for media types
 */
enum class MediaTypes {
    MEDIA_IMAGE,
    MEDIA_AUDIO,
    MEDIA_VIDEO,
    MEDIA_YOUTUBE,
    MEDIA_PDF,
    MEDIA_SWF,
    MEDIA_HTML,
    EXAM_EAO_SINGLE,
    EXAM_EAO_MULTIPLE,
    EXAM_SET,
    MEDIA_UNSUPPORTED,
    MEDIA_MISSING;
}
