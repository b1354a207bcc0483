package io.privonor.executor

object CpuType : JoExecutor.Type()

object IoType : JoExecutor.Type()

object UiType : JoExecutor.Type()

data class NamedType(val name: String) : JoExecutor.Type()
