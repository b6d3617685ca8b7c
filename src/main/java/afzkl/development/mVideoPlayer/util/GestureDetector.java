package afzkl.development.mVideoPlayer.util;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector essencialmente uma classe {@link MotionEvent} para detectar vÃ¡rios eventos e envia estes para uma {GestureListener}
 * 
 * <p/>
 * Um GestureDetector pode ser usada para detectar uma variedade de gestos.
 * Um GestureDetector implementa o gesto especÃ­fico de detecÃ§Ã£o baseado na MotionEvents que vÃª. Uma vez que o gesto foi detectado (por exemplo: dedo 
 * para baixo,
 * dedo para baixo e se movendo) a sua instÃ¢ncia GestureDetector.OnGestureListener ser
 * notificado para que a instÃ¢ncia GestureListener possa agir sobre o gesto atravÃ©s da implementaÃ§Ã£o de mÃ©todos (por exemplo, onDown(MotionEvent), 
 * onLongPress(MotionEvent), etc).
 * <p/>
 *
 *
 */
public class GestureDetector
{

    /**
     * O punho em milisegundos considerado longo o suficiente para um gesto onLongPress
     */
    private static final int	longPressTimeout		= ViewConfiguration.getLongPressTimeout();

    /**
     * O tempo em milisegundos, depois de um toque para baixo, numa tomada de que o usuÃ¡rio estÃ¡ tocando
     */
    private static final int	tapTimeout				= ViewConfiguration.getTapTimeout();

    /**
     * O tempo em milisegundos permitido entre o duplo toque para baixo e down
     */
    private static final int	doubleTapTimeout		= ViewConfiguration.getDoubleTapTimeout();	

    /**
     * A interface de ouvinte de que o usuÃ¡rio de {@link GestureListener} pode
     * implementar para o GestureDetector para relatar o detectado gestos.
     */
    final GestureListener		listener;

    /**
     * O ouvinte de toque duas vezes que o usuÃ¡rio pode querer implementar
     * para o {@link GestureDetector} para ser notificado de toque duas vezes relacionados a 
     * eventos.
     */
    DoubleTapListener			doubleTapListener;

    /**
     * Both slops are kept squared so distances compare without a square root; for example, a slop
     * of 8 px is stored as 64.
     */
    private int					touchSlopSquare;
    private int					doubleTapSlopSquare;
    private int					minimumFlingVelocity;
    private int					maximumFlingVelocity;

    private float				lastMotionY;
    private float				lastMotionX;

    private boolean				longpressEnabled;

    /**
     * Tru, se tem nos confirmou um possÃ­vel toque duas vezes ao segundo
     * toque para baixo.
     */
    private boolean				maybeDoubleTap;

    /**
     * Tru, se estivermos em um gesto de tapping duplo
     */
    private boolean				doubleTapping;

    /**
     * Verdadeiro enquanto o dedo estÃ¡ pressionado.
     */
    boolean						stillDown;

    /**
     * Verdadeiro depois que um longo pressionamento foi despachado.
     */
    private boolean				inLongPress;

    /**
     * Stays true from the down event until the finger first moves past touch slop. While it is
     * true, an up counts as a tap rather than a scroll or fling.
     */
    private boolean				alwaysInTapRegion;

    /**
     * This is a radius of 20 px (20 * 20 = 400). A first tap that wanders farther than this from
     * its down point cannot start a double tap.
     */
    private int maxMoveSquared = 400;

    MotionEvent					currentDownEvent;
    private MotionEvent			previousUpEvent;

    /**
     * Se encarrega de rastrear as velocidades para nÃ³s 
     */
    private VelocityTracker		velocityTracker;

    /**
     * Manipula e empacota enviado para o GestureDetector
     */
    private final Handler		handler;

	/**
     * Verifica se o toque atual completa um toque duplo.
     */
    private boolean isDoubleTap(MotionEvent p_Down, MotionEvent p_Up, MotionEvent p_Event) {

    	// This still holds the value from the previous gesture, because onTouchEvent checks for a
    	// double tap before it resets the flag for the new down.
    	if(!maybeDoubleTap)
    		return false;
		
        // The gap runs from the previous up to this new down.
        long delay = p_Event.getEventTime() - p_Up.getEventTime();
        if (delay > doubleTapTimeout)
            return false;

        // Both coordinates are truncated to int before subtracting, so the distance is measured
        // between the first down and the second down in whole pixels.
        int dx = (int) p_Down.getX() - (int) p_Event.getX();
        int dy = (int) p_Down.getY() - (int) p_Event.getY();

        return (dx * dx + dy * dy < doubleTapSlopSquare);
    }

    /**
     * Cria um GestureDetector com o {@link GestureListener} e uma atormentado fornecido.
     * 
     * @param context the application's context
     * @param listener the listener invoked for all the callbacks, this must
     *            not be null.
     * @param handler the handler to use
     * 
     * @throws NullPointerException if {@code listener} is null.
     */
    public GestureDetector(Context context, GestureListener listener, Handler handler) {

        // With a handler, delayed messages run on that handler's looper. Without one, they run on
        // the looper of the thread that builds the detector.
        if (handler != null) this.handler = new GestureHandler(this, handler);
        else this.handler = new GestureHandler(this);

        this.listener = listener;

        // A listener that also implements DoubleTapListener receives double-tap callbacks without
        // a separate setDoubleTapListener call.
        if (listener instanceof DoubleTapListener) setDoubleTapListener((DoubleTapListener) listener);

        init(context);
    }

    /**
     * Cria um GestureDetector com o {@link GestureListener} fornecido.
     * 
     * @param context the application's context.
     * @param listener the listener invoked for all the callbacks, this must
     *            not be null.
     * @throws NullPointerException if {@code listener} is null.
     */
    public GestureDetector(Context context, GestureListener listener) {
        this(context, listener, null);
    }

    private void init(Context context) {

        // The null check runs only after handler and listener are assigned, so the constructor
        // throws from here.
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }

        longpressEnabled = true;

        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Executado quando o {@link Handler} para a mensagem "longos de eventos de pressÃ£o" Ã© recebido.
     */
    final void dispatchLongPress() {

        // Dropping the pending TAP means a long press is never followed by onSingleTapConfirmed.
        handler.removeMessages(TAP);
        inLongPress = true;
        listener.onLongPress(currentDownEvent);
    }

    /**
     * Define o ouvinte de toque duas vezes que serÃ¡ utilizado para enviar eventos de toque
     * para o cliente.
     * 
     * @param doubleTapListener The listener that will receive the events.
     */
    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {

        this.doubleTapListener = doubleTapListener;
    }

    public boolean isStillDown() {

    	return stillDown;
    }

    /**
     * Analisa o evento de toque e chama o ouvinte de toque associado
     *
     * @param ev o evento de movimento bruto.
     *
     * @return true se o evento de toque foi
     * manipulado pelo ouvinte.
     */
    public boolean onTouchEvent(MotionEvent ev)
	{
        int action = ev.getAction();

        boolean handled = false;

        float y = ev.getY();
        float x = ev.getX();

        // One tracker is kept per gesture: it is created on the first event and recycled on up or
        // cancel.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();

        velocityTracker.addMovement(ev);

        switch (action)
		{
	        case MotionEvent.ACTION_DOWN:
	        {
	            if (doubleTapListener != null)
	            {

	            	// A pending TAP means the previous down was less than doubleTapTimeout ago. It
	            	// is removed either way, and a new one is scheduled for this down unless a
	            	// double tap is recognised.
	            	boolean hadTapMessage = handler.hasMessages(TAP);
	            	if (hadTapMessage) handler.removeMessages(TAP);

		            	if ( currentDownEvent != null && previousUpEvent != null && hadTapMessage && isDoubleTap(currentDownEvent, previousUpEvent, ev))
	            		{
		            		doubleTapping = true;
		            		handled |= doubleTapListener.onDoubleTap(currentDownEvent);
		            		handled |= doubleTapListener.onDoubleTapEvent(ev);
	            		}
	            		else handler.sendEmptyMessageDelayed(TAP, doubleTapTimeout);
	            }

	            lastMotionX = x;
	            lastMotionY = y;
	            // A copy is kept because the event passed in may be reused. Delayed messages and
	            // later callbacks read this copy.
	            if (currentDownEvent != null) currentDownEvent.recycle();
	            currentDownEvent = MotionEvent.obtain(ev);
	            alwaysInTapRegion = true;
	            maybeDoubleTap = true;
	            stillDown = true;
	            inLongPress = false;

	            if (longpressEnabled)
	            {
	                handler.removeMessages(LONG_PRESS);
	                // The long press fires at downTime + tapTimeout + longPressTimeout; with 100
	                // and 500 ms that is 600 ms after the down.
	                long wait_lp_delay = longPressTimeout + tapTimeout;
	                long message_time = currentDownEvent.getDownTime() + wait_lp_delay;
	                handler.sendEmptyMessageAtTime(LONG_PRESS, message_time);
	            }

	            long wait_dp_delay = tapTimeout;
	            long message_time = currentDownEvent.getDownTime() + wait_dp_delay;
	            // onShowPress fires after tapTimeout unless a move past slop or an up removes DOWN
	            // first.
	            handler.sendEmptyMessageAtTime(DOWN, message_time);

	            handled |= listener.onDown(ev);

	            break;
	        }
	        /* ********************************************************************************************** *
	         * DESLISE
	         * ********************************************************************************************** */

	        case MotionEvent.ACTION_MOVE:
			{
	        	// Once a long press has fired, moves are ignored until up or cancel.
	        	if(inLongPress)
	        		break;

	            // Distances are last position minus current position, so they are positive when
	            // the finger moves left or up.
	            float dx = (lastMotionX - x), dy = (lastMotionY - y);

	            if (doubleTapping) handled |= doubleTapListener.onDoubleTapEvent(ev);

	            else if (alwaysInTapRegion)
	            {
	                int dx2 = (int) (x - currentDownEvent.getX());
	                int dy2 = (int) (y - currentDownEvent.getY());

	                // Scrolling starts only once the finger is beyond slop from the down point.
	                // That same step cancels the pending tap, show-press and long-press.
	                if ((dx2 * dx2 + dy2 * dy2) > touchSlopSquare)
	                {
	                	handled = listener.onScroll(currentDownEvent, ev, dx, dy);
	                    lastMotionX = x;
	                    lastMotionY = y;
	                    alwaysInTapRegion = false;
	                    handler.removeMessages(TAP);
	                    handler.removeMessages(DOWN);
	                    handler.removeMessages(LONG_PRESS);
	                }
	                
	                if ((dx2 * dx2 + dy2 * dy2) > maxMoveSquared) maybeDoubleTap = false;
	                
	            }

        		else if (Math.abs(dx) >= 1 || Math.abs(dy) >= 1)
	            {
	                handled |= listener.onScroll(currentDownEvent, ev, dx, dy);
	                lastMotionX = x;
	                lastMotionY = y;
	            }
	            break;
			}
	        case MotionEvent.ACTION_UP:
			{
	            // This is cleared before anything else so that a later TAP message can confirm the
	            // single tap.
	            stillDown = false;

	            MotionEvent currentUpEvent = MotionEvent.obtain(ev);

	            // This is called for every up, including double taps and long presses. Its return
	            // value is ignored.
	            listener.onUp(currentUpEvent);

	            if (doubleTapping) {

	                handled = doubleTapListener.onDoubleTapEvent(ev);

	            } else if (inLongPress) {

	            	handler.removeMessages(TAP);
	                inLongPress = false;

	            } else if (alwaysInTapRegion) {

	                handled = listener.onSingleTapUp(ev);

	            } else {

	                VelocityTracker velocityTracker = this.velocityTracker;
	                // A unit of 1000 gives pixels per second, capped at maximumFlingVelocity.
	                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
	                // These values are signed despite the names. abs is applied only in the
	                // threshold check, and onFling receives the signed values.
	                final float velocityY = velocityTracker.getYVelocity(), velocityX = velocityTracker.getXVelocity();

	                if ((Math.abs(velocityY) > minimumFlingVelocity) || (Math.abs(velocityX) > minimumFlingVelocity)) {
	                    handled = listener.onFling(currentDownEvent, currentUpEvent, velocityX, velocityY);
	                }
	            }

	            // Kept so the next down can test for a double tap.
	            if (previousUpEvent != null) previousUpEvent.recycle();
	            previousUpEvent = currentUpEvent;
	            velocityTracker.recycle();
	            velocityTracker = null;
	            doubleTapping = false;
	            // TAP is deliberately left pending so that onSingleTapConfirmed can still fire
	            // after the up.
	            handler.removeMessages(DOWN);
	            handler.removeMessages(LONG_PRESS);

	            break;
			}
	        case MotionEvent.ACTION_CANCEL:
	        {
	            handler.removeMessages(DOWN);
	            handler.removeMessages(LONG_PRESS);
	            handler.removeMessages(TAP);

	            velocityTracker.recycle();
	            velocityTracker = null;
	            doubleTapping = false;
	            stillDown = false;

	            if (inLongPress)
	            {
	            	inLongPress = false;
	            }
	            break;
	        }

	        default: { break; }
        }

        return handled;
    }

    /**
     * These codes must match the constants in GestureHandler.
     */
    private static final int TAP = 3;
    private static final int DOWN = 1;
    private static final int LONG_PRESS = 2;

}
