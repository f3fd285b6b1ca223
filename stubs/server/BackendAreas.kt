package stubs.server

/**
 * The areas of the backend stand-in. A later area goes in its own file (a BackendArea subclass
 * with its endpoints and state) and is added to this list.
 */
fun backendAreas(server: BackendServer): List<BackendArea> = listOf(
    AthenaArea(server),
    ConfigArea(server),
    ShareArea(server),
    PolicyPages(server),
    RadioArea(server),
    PayArea(server),
    LoginArea(server),
    CourseArea(server),
    PoetArea(server),
    RnArea(server),
    HomeArea(server),
    LogArea(server),
    CardArea(server),
    PictureArea(server),
    WeChatArea(server),
    TosArea(server),
    WorksArea(server),
    NewYearArea(server),
    VodArea(server),
    MemoryArea(server),
    CourseLevelArea(server),
    StudyReportArea(server),
    WorkShareArea(server),
)
