package com.dorratra.util.validate;

import com.dorratra.util.ArrayEnumeration;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public class ValidationUIUtilities implements KValidationConstants	{
	
	private ValidationUIUtilities() {}
	
	/**
	 * Stops at the first child whose validation fails, and that exception propagates. A
	 * validatable child is not searched further even if it is also a Container, and
	 * non-validatable containers are descended into only when recursive is true.
	 */
	public static void validateChildComponents(Container parentComponent, int validationConstraints, boolean recursive) throws ValidationException {
		
		Enumeration chiledComponents = new ArrayEnumeration(parentComponent.getComponents());
		while (chiledComponents.hasMoreElements()) {
			Component childComponent = (Component) chiledComponents.nextElement();
			if (childComponent instanceof IValidatable) {
				IValidatable validatableChild = (IValidatable) childComponent;
				try {
					validatableChild.IValidatable_validate(validationConstraints);
				}
				catch (ValidationException e) {
					throw e;
				}
			} else if (recursive && childComponent instanceof Container) {
				Container childContainer = (Container) childComponent;
				validateChildComponents(childContainer, validationConstraints, true);
			}
		}
	}
	
    /**
     * The bounds begin relative to the component's direct parent and are shifted into each
     * ancestor's coordinates until the first JScrollPane is reached. If there is no JScrollPane,
     * nothing scrolls.
     */
    public static void setComponentFocusAfterError(Component component) {

        // Do the following:
        // 1. Select the contents of the component if it is a JTextComponent. 
        // 2. Walk up the component's parents until we reach a parent 
        //    who is a JScrollPane. If the JScrollPane.getViewport() is not null, then  
        //    scroll the viewport so the component's bounds are visible. 

        // 1 ...
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).selectAll();
        }

        // show the error in the field ...
        component.requestFocus();

        // 2 ...
        Rectangle componentRect = component.getBounds();
        Component nextParent = component.getParent();
        while (nextParent != null) {
            if (nextParent instanceof JScrollPane) {
                JScrollPane jScrollPaneParent = (JScrollPane) nextParent;
                // this parent knows how to deal with our location ...
                if (jScrollPaneParent.getViewport() != null) {
                    jScrollPaneParent.getViewport().scrollRectToVisible(componentRect);
                }
                // Only the nearest enclosing JScrollPane is scrolled.
                break;
            } else {
                // translate the coordinates into our parents coordinates ...
                Rectangle bounds = nextParent.getBounds();
                // Accumulates offsets up the chain. For example, bounds at (5,10) inside a panel
                // at (20,30) give (25,40) relative to the next parent.
                componentRect.translate(bounds.x, bounds.y);
                nextParent = nextParent.getParent();
            }
        }
    }
    
    /**
     * Validates the array entries in order and stops at the first one that throws. The array is
     * captured by reference, not copied.
     */
    public static IValidatable getCompoundValidatable(final IValidatable[] validates) {
    	
    	return new IValidatable() {
    		
			@Override
			public void IValidatable_validate() throws ValidationException {
				for (int i = 0; i < validates.length; i++) {
					validates[i].IValidatable_validate();
				}
			}
			
			@Override
			public void IValidatable_validate(int validationConstraintFlags) throws ValidationException {
				for (int i = 0; i < validates.length; i++) {
					validates[i].IValidatable_validate(validationConstraintFlags);
				}
			}
    	};
    }
}
