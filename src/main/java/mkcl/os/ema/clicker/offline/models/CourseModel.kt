/*
 * Gson-mapped course record holding an id, a name and a list of session children, each null until
 * filled.
 */
package mkcl.os.ema.clicker.offline.models

import com.google.gson.annotations.SerializedName

class CourseModel{
    @SerializedName("childrens")
    var childrens:ArrayList<SessionModel>?=null

    @SerializedName("courseId")
    var courseId:String?=null

    @SerializedName("courseName")
    var courseName:String?=null
}
