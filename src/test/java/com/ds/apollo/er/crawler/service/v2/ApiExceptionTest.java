/*
 * Checks that a header given to ApiException's builder, here Retry-After with value 5, is present
 * on the 404 exception that notFound builds.
 */
package com.ds.apollo.er.crawler.service.v2;

import static org.junit.Assert.assertEquals;

import java.util.Optional;

import org.junit.Test;

public class ApiExceptionTest {
    @Test
    public void builderHeadersAreOnTheExceptionItBuilds() {
        ApiException e = ApiException.header("Retry-After", "5").notFound("gone");
        assertEquals(404, e.getCode());
        assertEquals(Optional.of("5"), e.getHeader("Retry-After"));
    }
}
