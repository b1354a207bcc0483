package unnamed

/** A deferred piece of work; some implementations return a value. */
typealias Thunk = () -> Any?

/** The same function type under its other name. */
typealias iR = () -> Any?
