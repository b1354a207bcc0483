package io.privonor.internal

/** IMPLICIT: started by a call that needs the SDK; EXPLICIT: started by the app, which hears the outcome. */
enum class InitType { IMPLICIT, EXPLICIT }
