package B

object NetworkConfig {
    /** Sign-in paths: their requests carry no token, uid or mobile. */
    val excludedPaths = listOf("login/mobileGetCode.json", "login/mobileLogin.json")
}
