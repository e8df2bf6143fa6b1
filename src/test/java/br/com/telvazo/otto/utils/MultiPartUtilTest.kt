/*
 * Checks the multipart helpers. A picture list becomes one part per file, named pictures[i] by
 * position and carrying the given media type, and a null list gives none. A single file becomes
 * one part under the given name. getRequestBody gives a multipart/form-data body holding the
 * object's JSON.
 */
package br.com.telvazo.otto.utils

import br.com.telvazo.otto.data.remote.models.AddObservation
import br.com.telvazo.otto.data.remote.models.Picture
import java.io.File
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MultiPartUtilTest {

    @Test
    fun picturesArePartsNamedByPositionTheFileIsOneNamedPartAndTheBodyIsJson() {
        val files = (1..2).map { File.createTempFile("pic$it", ".jpg").apply { writeText("pic$it") } }
        val pictures = prepareFilePart(files.map { Picture(file = it) }, "image/*")
        assertEquals(files.mapIndexed { i, f -> "form-data; name=\"pictures[$i]\"; filename=\"${f.name}\"" },
            pictures.map { it.headers()!!.get("Content-Disposition") })
        assertEquals(listOf("image/*", "image/*"), pictures.map { it.body().contentType().toString() })
        assertTrue(prepareFilePart(null, "image/*").isEmpty())

        // This overload returns a value that is read here with blockingGet.
        val signature = prepareFilePart(files[0], "image/png", "signature").blockingGet()
        assertEquals("form-data; name=\"signature\"; filename=\"${files[0].name}\"", signature.headers()!!.get("Content-Disposition"))

        val body = getRequestBody(AddObservation("o-1", "ok", 1, listOf("p1")))
        assertEquals("multipart/form-data", body.contentType()!!.run { "${type()}/${subtype()}" })
        // The comparison is exact, so key names and their order are part of what the server
        // receives.
        assertEquals("""{"order_id":"o-1","observation":"ok","amount":1,"delete_pictures":["p1"]}""",
            Buffer().also { body.writeTo(it) }.readUtf8())
    }
}
