package unnamed

/** A deferred piece of work; some implementations return a value. */
typealias Thunk = () -> Any?
