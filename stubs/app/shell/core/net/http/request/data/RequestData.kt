// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package app.shell.core.net.http.request.data

class RequestData {
    private var url: String = ""
    private var data: String = ""

    fun setUrl(url: String) {
        this.url = url
    }

    fun setData(data: String) {
        this.data = data
    }

    fun getUrl(): String = url

    fun getData(): String = data
}
