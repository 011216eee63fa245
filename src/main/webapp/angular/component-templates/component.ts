import { Component } from '@angular/core';
import { <SERVICE_COMP_NAME> } from '<SERVICE_COMP_PATH>';

@Component({
	selector: 'app-<OBJ_NAME>',
	templateUrl: '<HTML_COMP_PATH>',
	styleUrls: ['<CSS_COMP_PATH>']
})
export class <COMP_NAME> {
	objName = '<OBJ_NAME>';
	editFlag = 'V';
	transMode = '';
	showHeaderForm = true;
	allformValues: any = {};

	constructor(private service: <SERVICE_COMP_NAME>) { }
}
