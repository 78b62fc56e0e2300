/*
 * Response holder with a single integer quqi_id.
 */
package com.alranix.trunk.http.res;

public class LastVisitRes {

    public int quqi_id;
}
