// A stand-in of Paper's API for tests and the example: the task scheduler.
package org.bukkit.scheduler

import org.bukkit.plugin.Plugin

interface BukkitTask {
    val taskId: Int
    val owner: Plugin
    val isCancelled: Boolean
    fun cancel()
}

interface BukkitScheduler {
    fun runTask(plugin: Plugin, task: Runnable): BukkitTask
    fun runTaskLater(plugin: Plugin, task: Runnable, delay: Long): BukkitTask
    fun runTaskTimer(plugin: Plugin, task: Runnable, delay: Long, period: Long): BukkitTask
    fun runTaskTimerAsynchronously(plugin: Plugin, task: Runnable, delay: Long, period: Long): BukkitTask
}
