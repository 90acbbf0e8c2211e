/*
 * Parameter object for the getDianosticZipFile call, with no fields at all.
 */
package com.ds.apollo.er.crawler.service.v2;

public class GetDianosticZipFileParameters {
}
