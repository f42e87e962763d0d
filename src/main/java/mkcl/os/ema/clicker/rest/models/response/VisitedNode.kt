/*
 * Holds an aggregation id, a last visited path and an expiration time; the no-argument constructor
 * leaves the strings null and the time zero.
 */
package mkcl.os.ema.clicker.rest.models.response

class VisitedNode() {
    var aggregationId: String?=null
    var lastVisitedPath:String?=null
    var expirationTime:Long=0;
    constructor(aggregationId:String,lastVisitedPath:String?,expirationTime:Long):this(){
        this.aggregationId=aggregationId
        this.lastVisitedPath=lastVisitedPath
        this.expirationTime=expirationTime
    }
}
