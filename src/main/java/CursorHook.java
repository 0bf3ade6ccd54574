/*
 * Replaces a component's top-level window procedure with this callback through Win32 SetWindowLong
 * and keeps the old procedure for forwarding and restoring. The callback answers set-cursor
 * requests, and the private message 101024, by setting either the standard arrow cursor or no
 * cursor at all; all other messages go to the saved procedure. attachToComponent switches windows
 * and visibility and sends 101024 to apply the change at once.
 */
import com.ms.awt.WComponentPeer;
import com.ms.dll.Callback;
import com.ms.dll.Root;
import com.ms.win32.User32;

import java.awt.Component;

final class CursorHook extends Callback {

	private volatile int targetHwnd;
	private boolean cursorLoaded;
	private int arrowCursor;
	private volatile int originalProc;
	private volatile boolean cursorVisible = true;


	final void setCursorPosition(int x, int y, byte guard) {

		User32.SetCursorPos(x, y);
		if (guard == -16) {

		} else {
			this.setCursorPosition(-101, 71, (byte) 60);
		}
	}


	final void attachToComponent(Component component, boolean cursorVisible, int lParam) {

		int hwnd = ((WComponentPeer) component.getPeer()).getTopHwnd();
		// The complements compare equal exactly when the values do. Nothing happens unless the
		// window or the requested visibility changed.
		if (~targetHwnd != ~hwnd || cursorVisible != this.cursorVisible) {
			if (!cursorLoaded) {
				// 32512 loads the standard arrow cursor. The load and the Root.alloc registration
				// happen only once.
				arrowCursor = User32.LoadCursor(0, 32512);
				Root.alloc(this);
				cursorLoaded = true;
			}

			if (targetHwnd != hwnd) {
				if (targetHwnd != 0) {
					this.cursorVisible = true;
					// Before leaving the old window, visibility is restored, the cursor is
					// refreshed there, and its original procedure is put back.
					User32.SendMessage(targetHwnd, 101024, 0, 0);
					synchronized (this) {
						User32.SetWindowLong(targetHwnd, -4, this.originalProc);
					}
				}

				synchronized (this) {
					targetHwnd = hwnd;
					// SetWindowLong returns the procedure it replaces, which is kept for
					// forwarding and restoring.
					this.originalProc = User32.SetWindowLong(targetHwnd, -4, this);
				}
			}

			this.cursorVisible = cursorVisible;
			// Handled by the callback's 101024 branch, which applies the new visibility
			// immediately.
			User32.SendMessage(hwnd, 101024, 0, lParam);
		}
	}


	final synchronized int callback(int hwnd, int msg, int wParam, int lParam) {
		int cursor;


		// Messages for any other window go to that window's current procedure.
		if (~hwnd != ~targetHwnd) {
			return User32.CallWindowProc(User32.GetWindowLong(hwnd, -4), hwnd, msg, wParam, lParam);
		}

		// WM_SETCURSOR. ~code == −2 means the hit-test code is 1, the client area, and only there
		// is the cursor set. A cursor of 0 hides it.
		if (msg == 32) {
			int code = lParam & 65535;
			if (~code == -2) {
				if (!cursorVisible) {
					cursor = 0;
				} else {
					cursor = arrowCursor;
				}

				User32.SetCursor(cursor);
				return 0;
			}
		} else if (~msg == -101025) {
			if (!cursorVisible) {
				cursor = 0;
			} else {
				cursor = arrowCursor;
			}

			User32.SetCursor(cursor);
			return 0;
		}

		// Message 2 (the window is destroyed) forgets the target and shows the cursor again.
		if (msg == 2) {
			targetHwnd = 0;
			cursorVisible = true;
		}

		return User32.CallWindowProc(this.originalProc, hwnd, msg, wParam, lParam);
	}
}
