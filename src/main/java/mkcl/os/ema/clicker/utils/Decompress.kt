/*
 * Unpacks one zip archive into a folder, reporting progress and rolling back on failure. start
 * reads entries through ZipFile and falls back to a sequential ZipInputStream when ZipFile lists
 * none. Both paths resolve each entry name through entryFile, which rejects paths escaping
 * location and records top-level names in extracted. The catch block passes those names to
 * deleteFilesRecursively to undo partial work before rethrowing. extracted is never cleared, so it
 * spans every start call on the instance.
 */
package mkcl.os.ema.clicker.utils

import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

/**
 * Extracts every entry of zipFile below location and reports progress after each entry. On any
 * failure, the top-level files and folders extracted so far are deleted and the exception is
 * rethrown; whatever location held before stays.
 */
class Decompress(private val zipFile: String, private val location: String, private val onZipProgressListener: OnZipProgressListener) {

    /**
     * Receives the entry total and the count done so far; progress starts at 0 and rises by one
     * for each directory or file.
     */
    interface OnZipProgressListener {
        fun onProgressChanged(max: Int, progress: Int)
    }

    init {
        dirChecker("")
    }

    /**
     * Top-level names below location that this instance has written or created; entryFile fills
     * it, and only the rollback in start reads it.
     */
    private val extracted = HashSet<String>()

    fun start() {
        var zin: ZipInputStream? = null
        var archive: ZipFile? = null
        try {
            // Shadows the constructor property with the opened archive; inside start, this.zipFile
            // still names the path string.
            val zipFile = ZipFile(zipFile)
            archive = zipFile
            val entryCount = zipFile.size()
            // Fires once before extraction, e.g. (3, 0) for three entries, then (3, 1) through (3,
            // 3) as entries finish.
            onZipProgressListener.onProgressChanged(entryCount, 0)
            var entriesDone = 0
            val zipFileEnum = zipFile.entries()
            Log.v("Decompress", "Unzipping deflate " + zipFileEnum.hasMoreElements())
            if (zipFileEnum.hasMoreElements()) {
                while (zipFileEnum.hasMoreElements()) {
                    val zipEntry = zipFileEnum.nextElement()
                    val file = "$location/${zipEntry.name}"
                    Log.v("Decompress", "Unzipping $file")
                    if (zipEntry.isDirectory) {
                        dirChecker(entryFile(file).path)
                    } else {
                        val outFile = entryFile(file)
                        outFile.parentFile.mkdirs() // creates all missing parent folders of the file
                        val inputStream: InputStream = zipFile.getInputStream(zipEntry)
                        // Reads the whole entry into memory before writing, so memory use grows
                        // with the largest entry.
                        inputStream.use { outFile.writeBytes(it.readBytes()) }
                    }
                    entriesDone++
                    onZipProgressListener.onProgressChanged(entryCount, entriesDone)
                }
            } else {
                // No entries listed by ZipFile, so the archive is read sequentially instead
                zin = ZipInputStream(FileInputStream(this.zipFile))
                var entry: ZipEntry? = zin.nextEntry
                entriesDone = 0
                while (entry != null) {
                    val file = "$location/${entry.name}"
                    Log.v("Decompress", "Unzipping $file")
                    if (entry.isDirectory) {
                        dirChecker(entryFile(file).path)
                    } else {
                        val outFile = entryFile(file)
                        outFile.parentFile.mkdirs()
                        // Copies in 8 KB chunks; read returns -1 at the end of the current entry,
                        // not at the end of the archive.
                        val fout = java.io.FileOutputStream(outFile)
                        val buffer = ByteArray(8 * 1024)
                        var bytesRead: Int
                        fout.use {
                            while ((zin.read(buffer).also { bytesRead = it }) != -1) {
                                fout.write(buffer, 0, bytesRead)
                            }
                        }
                        zin.closeEntry()
                    }
                    entriesDone++
                    onZipProgressListener.onProgressChanged(entryCount, entriesDone)
                    entry = zin.nextEntry
                }
            }
        } catch (e: Exception) {
            Log.e("Decompress", "unzip", e)
            // Removes only what this archive extracted, so the other sessions in location stay.
            for (name in extracted) deleteFilesRecursively("$location/$name", true);
            // Rethrows the original exception, so the caller sees the failure after the rollback.
            throw e;
        } finally {
            zin?.close();
            archive?.close();
        }
    }

    /**
     * Canonicalizes both location and the entry path, resolving .. segments, and rejects any
     * target that is neither location nor below it. For location /data/s with no symbolic links,
     * entry a/b.txt gives /data/s/a/b.txt and records a. Entry ../x gives /data/x and throws
     * IOException, which start turns into a rollback.
     */
    private fun entryFile(path: String): File {
        val base = File("$location/").canonicalPath
        val target = File(path).canonicalFile
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        if (target.path != base && !target.path.startsWith(prefix)) {
            throw IOException("Zip entry outside target directory: $path")
        }
        // Records the entry's top-level name below location, for the clean-up after a failure.
        if (target.path != base) extracted.add(target.path.substring(prefix.length).substringBefore(File.separator))
        return target
    }

    private fun dirChecker(dir: String) {
        val f = File(dir)
        if (!f.isDirectory()) {
            f.mkdirs()
        }
    }

    /**
     * Deletes children before the folder itself, since File.delete removes only empty folders. A
     * missing path returns at once, and failed deletes are ignored.
     */
    private fun deleteFilesRecursively(path: String, deleteSelf: Boolean) {
        val file = File(path);
        println("Deleting: " + file.path);
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory) {
            val files = file.list();
            for (filename in files) {
                deleteFilesRecursively(file.path + "/" + filename, true);
            }
        }

        if (deleteSelf) {
            file.delete();
        }
    }
}
