/*
 * Tests MusicResult against hand-built service answers: getResult parses an answer synchronously,
 * while fixResult returns a bolts Task that each case waits on before reading its result. The
 * cases cover which fields are extracted, which answers are rejected, and whether a Deezer track
 * id yields a cover image.
 */
package com.solnevik.musicrecognize.page.javabean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solnevik.musicrecognize.Device;

import bolts.Task;

import org.junit.Test;

/** Reading the recognition service's answer, and the cover that the Deezer track gives. */
public class MusicResultTest {

    /**
     * Wraps the given entries, verbatim, in the metadata.music array of an answer with status code
     * 0; an empty argument gives an empty array.
     */
    private static String answer(String music) {
        return "{\"status\":{\"code\":0,\"msg\":\"Success\"},\"metadata\":{\"music\":[" + music + "]}}";
    }

    @Test
    public void readsTheBestSongWithItsSingersAndPlayers() {
        // Only the first of the two entries should be read, with the null artist skipped and the
        // remaining names joined by a slash.
        MusicResult result = MusicResult.getResult(answer("{\"acrid\":\"id1\",\"title\":\"One\","
                + "\"artists\":[{\"name\":\"A\"},null,{\"name\":\"B\"}],\"external_metadata\":{"
                + "\"deezer\":{\"track\":{\"id\":\"7\"}},\"spotify\":{\"track\":{\"id\":\"s8\"}},\"youtube\":{\"vid\":\"y9\"}}},"
                + "{\"acrid\":\"id2\",\"title\":\"Two\"}"));
        assertEquals("id1", result.id);
        assertEquals("One", result.title);
        assertEquals("A/B", result.singer);
        assertEquals("7", result.deezerId);
        assertEquals("s8", result.spotifyId);
        assertEquals("y9", result.youtubeId);

        // An empty artists list should give the placeholder singer string, and an entry with no
        // external_metadata should give a null deezerId.
        MusicResult unknown = MusicResult.getResult(answer("{\"acrid\":\"id3\",\"title\":\"Three\",\"artists\":[]}"));
        assertEquals("未知", unknown.singer);
        assertNull(unknown.deezerId);
    }

    @Test
    public void noSongForFailuresOrEmptyAnswers() {
        // Each of these answers lacks something: the JSON itself, a zero code, a status, metadata,
        // or any music entry; each must give null.
        assertNull(MusicResult.getResult(""));
        assertNull(MusicResult.getResult("{\"status\":{\"code\":1001,\"msg\":\"No result\"}}"));
        assertNull(MusicResult.getResult("{\"metadata\":{\"music\":[{\"title\":\"x\"}]}}"));
        assertNull(MusicResult.getResult("{\"status\":{\"code\":0}}"));
        assertNull(MusicResult.getResult(answer("")));
    }

    @Test
    public void fixResultTakesTheCoverFromTheDeezerTrackWhenThereIsOne() throws Exception {
        Device.network();
        Task<MusicResult> known = MusicResult.fixResult(answer(
                "{\"acrid\":\"id1\",\"title\":\"Low Tide\",\"external_metadata\":{\"deezer\":{\"track\":{\"id\":\"3135556\"}}}}"));
        known.waitForCompletion();
        assertEquals("http://e-cdns-images.dzcdn.net/images/artist/low_tide.png", known.getResult().image);

        Task<MusicResult> unknown = MusicResult.fixResult(answer(
                "{\"acrid\":\"id2\",\"title\":\"Gone\",\"external_metadata\":{\"deezer\":{\"track\":{\"id\":\"404\"}}}}"));
        unknown.waitForCompletion();
        // A track id with no cover must still complete with the parsed title and a null image
        // instead of a missing result.
        assertEquals("Gone", unknown.getResult().title);
        assertNull(unknown.getResult().image);
    }
}
