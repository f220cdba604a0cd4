package core

/** Thrown for a value that no branch matches. */
class MissingBranchException : RuntimeException()
