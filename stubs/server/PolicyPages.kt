package stubs.server

/**
 * The policy pages the privacy dialog and the terms screen link to, on the API host; their
 * titles and text come from the "policies" part of the data file.
 */
class PolicyPages(server: BackendServer) : BackendArea(server) {
    private val policies = server.data.getJSONObject("policies")

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = policies.keys().asSequence().toList().associateWith { path ->
        { _: BackendServer.Request ->
            val page = policies.getJSONObject(path)
            BackendServer.Page(
                "<html><head><meta charset=\"utf-8\"><title>${page.getString("title")}</title></head>" +
                    "<body><h1>${page.getString("title")}</h1><p>${page.getString("text")}</p></body></html>"
            )
        }
    }
}
