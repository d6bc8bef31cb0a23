/*
 * Names three update-dialog states: FORCE, OPTIONAL and LATEST.
 */
package updatedialog

enum class DialogState { FORCE, OPTIONAL, LATEST }
