/*
 * Declares two steps that take a mode and a CrashBody and return a CrashBody.
 */
package exitassembly

import model.CrashBody

interface ExitAssembler {
    fun assemble(mode: Int, builder: CrashBody): CrashBody
    fun prepare(mode: Int, builder: CrashBody): CrashBody
}
