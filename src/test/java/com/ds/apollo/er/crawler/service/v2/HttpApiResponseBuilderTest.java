/*
 * Checks that an HttpApiResponseBuilder accepts only one body write: once a character body has
 * been written, a byte write is expected to throw IllegalStateException.
 */
package com.ds.apollo.er.crawler.service.v2;

import static org.junit.Assert.assertThrows;
import static org.mockito.Mockito.mock;

import com.google.common.net.MediaType;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class HttpApiResponseBuilderTest {
    @Test
    public void secondWriteThrows() throws ApiException {
        HttpApiResponseBuilder builder = new HttpApiResponseBuilder(mock(HttpServletResponse.class));
        // The writer lambdas are empty, so the outcome depends only on the order of the two write
        // calls, not on any content.
        builder.writeResponseChars(MediaType.PLAIN_TEXT_UTF_8, out -> { });
        assertThrows(IllegalStateException.class,
                () -> builder.writeResponseBytes(MediaType.ZIP, out -> { }));
    }
}
