package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * VisUI's FormValidator with what the served VisUI lacks: isFormInvalid (true while any validated
 * field, disabled ones aside unless they count, holds invalid input), a length rule and a long
 * number rule. Files that import it in place of VisUI's get these members with no other change.
 */
public class FormValidator extends com.kotcrab.vis.ui.util.form.FormValidator {
    private final Array<VisValidatableTextField> fields = new Array<>();

    public FormValidator(Disableable buttonToDisable) {
        super(buttonToDisable);
    }

    @Override
    public void add(VisValidatableTextField field) {
        if (!fields.contains(field, true)) fields.add(field);
        super.add(field);
    }

    public boolean isFormInvalid() {
        for (VisValidatableTextField field : fields) {
            if (isTreatDisabledFieldsAsValid() && field.isDisabled()) continue;
            if (!field.isInputValid()) return true;
        }
        return false;
    }

    public FormInputValidator length(VisValidatableTextField field, final int min, final int max, String errorMsg) {
        return custom(field, new FormInputValidator(errorMsg) {
            @Override
            protected boolean validate(String input) {
                return input.length() >= min && input.length() <= max;
            }
        });
    }

    public FormInputValidator longNumber(VisValidatableTextField field, String errorMsg) {
        return custom(field, new FormInputValidator(errorMsg) {
            @Override
            protected boolean validate(String input) {
                try {
                    Long.parseLong(input);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });
    }
}
