/*
 * An empty interface: implementing it obliges no methods.
 */
package com.kofigyan.stateprogressbar.listeners;

public interface OnStateItemClickListener {
}
