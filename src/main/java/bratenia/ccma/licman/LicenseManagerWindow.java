/*
 * Builds the license manager window. The constructor lays out a form pane with its footer on top,
 * a license center pane in the middle and the context's bottom pane at the foot. It then restores
 * saved geometry and fixes the window size. Both panes and the title read from the shared
 * LicenseManagerContext, and dispose tears the panes down before the base window.
 */
package bratenia.ccma.licman;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.app.ui.base.BaseWindow;
import bratenia.ccma.licman.pane.LicenseCenterPane;

import javafx.geometry.Dimension2D;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/******************************************************************************
*
* Main window of the license manager.
*******************************************************************************/
public final class LicenseManagerWindow extends BaseWindow 
{
	private final LicenseManagerContext context;
	private LicenseFormPane	topPane;
	private LicenseCenterPane centerPane;

	/**
	* LicenseManagerWindow constructor.
	* 
	* @param context
	*/
	public LicenseManagerWindow(
	    final LicenseManagerContext context )
	{
		// The context field is assigned only after this call, so anything the base constructor
		// triggers still sees a null context.
		super( FeatureFlags.LICMAN, context.getLicenseState(), null );
		this.context = context;
		// Layout is built before loadGeometry, so sizeToScene sets a content-based size first and
		// the stored geometry is applied after it.
		initLayout();
		loadGeometry( "licman.window.geometry" );
		setSaveGeometry(true);
	    setResizable(false);
		initListeners();
	}

	  //default window size
	  /**
	   * DEFAULT_SIZE.
	   */
	  public static final Dimension2D DEFAULT_SIZE =
	      ((LicenseManagerWindow) null ).BASE_SIZE;

	  /*--- Public methods ---*/


	  //Dispose stuff
	  /**
	   * Dispose.
	   */
	  @Override
	  public void dispose()
	  {
	    releaseListeners();
	    // Both panes were created in initLayout, so they are disposed here before the base
	    // window's own disposal.
	    topPane.dispose();
	    centerPane.dispose();
	    super.dispose();
	  }

	  /**
	   * Register listeners.
	   */
	  private void initListeners()
	  {
	  }

	  /**
	   * Release listeners.
	   */
	  private void releaseListeners()
	  {
	  }

	  /*--- Custom methods ---*/

	  @Override
	  protected String computeTitle()
	  {
		  final String title;


		  // With a context present and no document file yet, the current title is kept instead of
		  // the base-computed one; a null context, as during construction, falls back to the base
		  // title.
		  if(context != null && context.getLicenseState().getDocumentFile() == null)
		  	title = getTitle();
		  else
		  	title = super.computeTitle();

		  return title;

	  }

	  /**
	   * Init layout.
	   */
	  private void initLayout()
	  {
	    final BorderPane mainPane = new BorderPane();

	    getContentHolder().setContent( mainPane );

	    //top pane
	    topPane = new LicenseFormPane( context );
	    // The form's footer is stacked directly under the form in one VBox so both share the top
	    // region.
	    final VBox topBox = new VBox( topPane, topPane.getFooter() );
	    mainPane.setTop( topBox );

	    this.centerPane = new LicenseCenterPane(context);
	    mainPane.setCenter( this.centerPane );

	    //the footer (bottom pane) is provided by the context.
	    mainPane.setBottom( context.getBottomPane() );
	    // Sizing runs after all three regions are set, so the measured scene includes them.
	    sizeToScene();
	  }
}
