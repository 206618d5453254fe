// Stand-in for the app's backend server (no real backend can be had): the red/* content endpoints, served from stubs/data/content.json.
package com.example.hsy.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * Content from one JSON file. "{base}" becomes the server's own http://127.0.0.1:<port>, and
 * "{now+Nh}" / "{now-Nh}" become epoch milliseconds N hours from load time.
 * Sub-plates and albums list their items by "infoIds"; play info is keyed by videoId.
 */
internal class Content(file: File, base: String) {
    private val root: JsonObject = run {
        val now = System.currentTimeMillis()
        val text = file.readText().replace("{base}", base)
            .replace(Regex("\\{now([+-]\\d+)h}")) { (now + it.groupValues[1].toLong() * 3_600_000).toString() }
        JsonParser.parseString(text).asJsonObject
    }
    private fun objects(key: String) = root.getAsJsonArray(key).map { it.asJsonObject }

    private val plates = objects("plates")
    private val subPlates = objects("subPlates")
    private val infos = objects("infos").associateBy { it["id"].asInt }
    private val albums = objects("albums")
    private val rooms = objects("liveRooms")
    private val playInfo = root.getAsJsonObject("playInfo")
    val clicks = HashMap<Int, Int>()
    val forwards = HashMap<Int, Int>()

    init { (subPlates + albums).forEach { items(it) } } // fail at start on a dangling info id

    private fun items(o: JsonObject) =
        o.getAsJsonArray("infoIds").map { infos[it.asInt] ?: error("content: info ${it.asInt} listed by ${o["id"]} does not exist") }

    private fun id(o: JsonObject) = o["id"].asInt

    /** A sub-plate or album as the app sees it: without the data file's own keys. */
    private fun strip(o: JsonObject) = o.deepCopy().apply { remove("infoIds"); remove("parentId") }

    private fun secondPlate(sp: JsonObject, items: List<JsonObject>) =
        strip(sp).apply { add("infoRespVOS", JsonArray().apply { items.forEach { add(it) } }) }

    fun currentViewerCount(roomId: Int) = rooms.firstOrNull { id(it) == roomId }?.get("currentViewerCount")?.asInt

    private fun room(req: Req) = req.int("id").let { id -> rooms.firstOrNull { id(it) == id } } ?: throw ApiError(404, "直播间不存在")

    fun routes(): Map<String, Handler> = mapOf(
        "GET red/plate/list" to { _ -> plates },
        "GET red/plate/allMessage" to { req ->
            val id = req.int("id")
            if (plates.none { id(it) == id }) throw ApiError(404, "版块不存在")
            page(subPlates.filter { it["parentId"].asInt == id }.map { secondPlate(it, items(it)) }, req, 3)
        },
        "GET red/plate/allMessageSecond" to { req ->
            val id = req.int("id")
            val sp = subPlates.firstOrNull { id(it) == id } ?: throw ApiError(404, "版块不存在")
            val p = page(items(sp), req)
            @Suppress("UNCHECKED_CAST")
            secondPlate(sp, p["list"] as List<JsonObject>).apply { addProperty("total", p["total"] as Int) }
        },
        "GET red/info/page" to { req ->
            val type = req.str("type")
            val title = req.str("title")
            page(infos.values.filter { (type == null || it["type"].asString == type) && (title == null || it["title"].asString.contains(title, ignoreCase = true)) }, req)
        },
        "GET red/info/get" to { req -> infos[req.int("id")] ?: throw ApiError(404, "稿件不存在") },
        "GET red/info/getPlayInfo" to { req ->
            val list = req.str("videoId")?.let { playInfo[it] } ?: throw ApiError(404, "视频不存在")
            mapOf("playInfoList" to mapOf("playInfo" to list))
        },
        "POST red/click/clickCount" to { req -> clicks.merge(req.int("infoId"), 1, Int::plus); true },
        "POST red/forward/forwardCount" to { req -> forwards.merge(req.int("infoId"), 1, Int::plus); true },
        "GET red/album/page" to { req ->
            val id = req.str("id")?.let { it.toIntOrNull() ?: throw ApiError(400, "参数 id 不正确") }
            val list = albums.filter { id == null || id(it) == id }.map(::strip)
            mapOf("list" to list, "total" to list.size)
        },
        "GET red/album/pageAlbumInfo" to { req ->
            val id = req.int("albumId")
            page(items(albums.firstOrNull { id(it) == id } ?: throw ApiError(404, "专辑不存在")), req)
        },
        "GET red/live-room/page" to { req -> page(rooms, req) },
        "GET red/live-room/getInfo" to { req -> room(req) },
        "GET red/live-room/increase-current-viewer-count" to { req ->
            val r = room(req)
            r.addProperty("currentViewerCount", r["currentViewerCount"].asInt + 1)
            NoData
        },
    )
}
